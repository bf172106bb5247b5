/*
 * Stores each emitted map of web sections in the view model's state, writing only when the map has
 * changed.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class WebSectionsCollector(private val viewModel: MainViewModel) : FlowCollector<Map<String, String>> {
    override suspend fun emit(value: Map<String, String>) {
        if (viewModel._webSections.value != value) {
            viewModel._webSections.value = value
        }
    }
}
