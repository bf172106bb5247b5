/*
 * Writes each emitted sleep mode videos value into the view model's state without an equality
 * check.
 */
package com.example.ui.viewmodel

import com.example.data.model.SleepModeVideos

import kotlinx.coroutines.flow.FlowCollector

internal class SleepVideosCollector(private val viewModel: MainViewModel) : FlowCollector<SleepModeVideos> {
    override suspend fun emit(value: SleepModeVideos) {
        viewModel._sleepVideos.value = value
    }
}
