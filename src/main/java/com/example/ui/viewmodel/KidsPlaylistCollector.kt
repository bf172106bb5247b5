/*
 * Stores each emitted kids playlist in the view model's state, writing only when it differs from
 * the current list.
 */
package com.example.ui.viewmodel

import com.example.data.model.KidsItem

import kotlinx.coroutines.flow.FlowCollector

internal class KidsPlaylistCollector(private val viewModel: MainViewModel) : FlowCollector<List<KidsItem>> {
    override suspend fun emit(value: List<KidsItem>) {
        if (viewModel._kidsPlaylist.value != value) {
            viewModel._kidsPlaylist.value = value
        }
    }
}
