/*
 * Stores each emitted reciter list as the view model's current reciters, replacing the previous
 * value.
 */
package com.example.ui.viewmodel

import com.example.data.model.Reciter
import kotlinx.coroutines.flow.FlowCollector

internal class QuranRecitersCollector(private val viewModel: MainViewModel) : FlowCollector<List<Reciter>> {
    override suspend fun emit(value: List<Reciter>) {
        viewModel._quranReciters.value = value
    }
}
