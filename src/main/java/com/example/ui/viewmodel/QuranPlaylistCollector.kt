package com.example.ui.viewmodel

import com.example.data.model.MediaPlaylistItem

import kotlinx.coroutines.flow.FlowCollector

internal class QuranPlaylistCollector(private val viewModel: MainViewModel) : FlowCollector<List<MediaPlaylistItem>> {
    override suspend fun emit(value: List<MediaPlaylistItem>) {
        val list = value
        // Skips the write when an equal list is already held, so observers see no redundant
        // update.
        if (viewModel._quranCustomPlaylist.value != list) {
            viewModel._quranCustomPlaylist.value = list
        }
    }
}
