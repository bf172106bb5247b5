package com.example.ui.viewmodel

import com.example.data.model.KidsItem

import kotlinx.coroutines.flow.FlowCollector

internal class KidsPlaylistCollector(private val viewModel: MainViewModel) : FlowCollector<List<KidsItem>> {
    override suspend fun emit(value: List<KidsItem>) {
        val list = value
        // Skips the write when an equal list is already held, avoiding a redundant update.
        if (viewModel._kidsPlaylist.value != list) {
            viewModel._kidsPlaylist.value = list
        }
    }
}
