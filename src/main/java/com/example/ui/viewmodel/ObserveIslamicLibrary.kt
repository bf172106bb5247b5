/*
 * Mirrors the repository's Islamic library flow into _islamicLibrary, skipping consecutive equal
 * lists.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import com.example.data.repository.FirebaseRepository
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun MainViewModel.observeIslamicLibrary(application: Application) {
    try {
        FirebaseRepository.observeIslamicLibrary(application).distinctUntilChanged().collect { videosList ->
            _islamicLibrary.value = videosList
        }
    } catch (e: Throwable) {
        Log.e("FirebaseError", "observeIslamicLibrary flow error: ${e.message}", e)
    }
}
