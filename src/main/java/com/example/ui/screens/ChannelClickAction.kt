/*
 * Handles a click on a channel row by starting that channel through playChannel, or by switching
 * to fullscreen when it is already the playing one.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import com.example.data.model.LiveChannel
import com.example.ui.viewmodel.MainViewModel

class ChannelClickAction(
    private val channel: LiveChannel,
    private val playingChannel: MutableState<LiveChannel?>,
    private val viewModel: MainViewModel,
    private val exoPlayer: ExoPlayer,
    private val focusedChannelId: MutableState<String?>,
    private val isFullScreenMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val currentlyPlaying = getPlayingChannel(playingChannel)
        // Ids are compared, so a second click on the channel already playing opens fullscreen
        // instead of restarting it.
        if (currentlyPlaying?.id != channel.id) {
            playChannel(
                viewModel = viewModel,
                exoPlayer = exoPlayer,
                focusedChannelId = focusedChannelId,
                playingChannel = playingChannel,
                channel = channel
            )
        } else {
            setIsFullScreenMode(isFullScreenMode, true)
        }
    }
}
