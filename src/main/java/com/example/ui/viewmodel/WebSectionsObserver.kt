/*
 * Collects the web sections flow from FirebaseRepository, with consecutive duplicates dropped, and
 * hands each map to WebSectionsCollector. observe suspends while the flow runs. Any Throwable ends
 * collection and is only logged as a warning.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.util.Log

import com.example.data.repository.FirebaseRepository

import kotlinx.coroutines.flow.distinctUntilChanged

internal class WebSectionsObserver(
    private val application: Application,
    private val viewModel: MainViewModel
) {
    suspend fun observe() {
        try {
            val flow = FirebaseRepository.observeWebSections(application).distinctUntilChanged()
            
            flow.collect(WebSectionsCollector(viewModel))
        } catch (e: Throwable) {
            Log.w(viewModel.TAG, "observeWebSections flow notice: ${e.message}")
        }
    }
}
