/*
 * Wraps playChannel as a no-argument callback for one channel, so it calls playChannel on every
 * invoke, unlike ChannelClickAction, which can go fullscreen instead.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import com.example.data.model.LiveChannel
import com.example.ui.viewmodel.MainViewModel

class PlayChannelAction(
    private val channel: LiveChannel,
    private val viewModel: MainViewModel,
    private val exoPlayer: ExoPlayer,
    private val focusedChannelId: MutableState<String?>,
    private val playingChannel: MutableState<LiveChannel?>
) : () -> Unit {
    override fun invoke() {
        playChannel(viewModel, exoPlayer, focusedChannelId, playingChannel, channel)
    }
}
