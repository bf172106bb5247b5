/*
 * Collects the sleep videos flow from SleepModeRepository, with consecutive duplicates dropped,
 * and hands each value to SleepVideosCollector. observe suspends while the flow runs. Any
 * Throwable ends collection and is only logged as a warning.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.util.Log

import com.example.data.repository.SleepModeRepository

import kotlinx.coroutines.flow.distinctUntilChanged

internal class SleepVideosObserver(
    private val application: Application,
    private val viewModel: MainViewModel
) {
    suspend fun observe() {
        try {
            val flow = SleepModeRepository.observeSleepVideos(application).distinctUntilChanged()
            
            flow.collect(SleepVideosCollector(viewModel))
        } catch (e: Throwable) {
            Log.w(viewModel.TAG, "observeSleepVideos flow notice: ${e.message}")
        }
    }
}
