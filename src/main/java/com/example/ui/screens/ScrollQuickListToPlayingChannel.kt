/*
 * Scrolls the quick overlay list to the playing channel and focuses its row, and does nothing
 * while the overlay is hidden or the channel is missing from the filtered list.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.example.data.model.LiveChannel

import kotlinx.coroutines.delay

suspend fun scrollQuickListToPlayingChannel(
    quickListState: LazyListState,
    quickFocusRequesters: Map<String, FocusRequester>,
    showQuickChannelOverlay: MutableState<Boolean>,
    filteredChannels: State<List<LiveChannel>>,
    playingChannel: MutableState<LiveChannel?>
) {
    if (!getShowQuickChannelOverlay(showQuickChannelOverlay)) return
    val channels = getFilteredChannels(filteredChannels)
    val idx = channels.indexOfFirst { it.id == getPlayingChannel(playingChannel)?.id }
    if (idx < 0) return
    val centerOffset = 2
    // This keeps the playing row two items below the top: index 7 scrolls to item 5, and indexes 0
    // to 2 clamp to 0.
    quickListState.scrollToItem((idx - centerOffset).coerceAtLeast(0))
    // The wait lets the list compose the rows it scrolled to, so their focus requesters are
    // attached.
    delay(80)
    try {
        val targetId = getPlayingChannel(playingChannel)?.id
        val fr = targetId?.let { quickFocusRequesters[it] }
        if (fr != null) {
            fr.requestFocus()
        }
    } catch (_: Throwable) { }
}
