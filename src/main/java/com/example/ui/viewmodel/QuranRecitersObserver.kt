/*
 * Collects the reciter flow into the view model and skips consecutive equal lists. Any thrown
 * error is logged as a warning and is not propagated.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import com.example.data.repository.FirebaseRepository
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun observeQuranReciters(application: Application, model: MainViewModel) {
    try {
        FirebaseRepository.observeQuranReciters(application)
            .distinctUntilChanged()
            .collect(QuranRecitersCollector(model))
    } catch (e: Throwable) {
        // Collection ends after this log, and nothing here restarts it.
        Log.w(model.TAG, "observeQuranReciters flow notice: ${e.message}")
    }
}
