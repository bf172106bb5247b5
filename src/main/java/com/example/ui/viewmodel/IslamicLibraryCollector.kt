/*
 * Writes each emitted video list into the view model's _islamicLibrary value, replacing the
 * previous list.
 */
package com.example.ui.viewmodel

import com.example.data.model.IslamicVideoItem
import kotlinx.coroutines.flow.FlowCollector

class IslamicLibraryCollector(
    private val viewModel: MainViewModel
) : FlowCollector<List<IslamicVideoItem>> {
    override suspend fun emit(value: List<IslamicVideoItem>) {
        viewModel._islamicLibrary.value = value
    }
}
