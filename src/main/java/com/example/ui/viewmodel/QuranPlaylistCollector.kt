/*
 * Stores each emitted Quran playlist in the view model's custom playlist state, skipping the write
 * when the list equals the current one.
 */
package com.example.ui.viewmodel

import com.example.data.model.MediaPlaylistItem

import kotlinx.coroutines.flow.FlowCollector

internal class QuranPlaylistCollector(private val viewModel: MainViewModel) : FlowCollector<List<MediaPlaylistItem>> {
    override suspend fun emit(value: List<MediaPlaylistItem>) {
        if (viewModel._quranCustomPlaylist.value != value) {
            viewModel._quranCustomPlaylist.value = value
        }
    }
}
