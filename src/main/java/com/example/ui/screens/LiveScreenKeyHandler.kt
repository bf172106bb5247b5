package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer

import com.example.data.model.LiveChannel
import com.example.ui.viewmodel.MainViewModel

class LiveScreenKeyHandler(
    private val isFullScreenMode: MutableState<Boolean>,
    private val showQuickChannelOverlay: MutableState<Boolean>,
    private val filteredChannels: State<List<LiveChannel>>,
    private val playingChannel: MutableState<LiveChannel?>,
    private val viewModel: MainViewModel,
    private val exoPlayer: ExoPlayer,
    private val focusedChannelId: MutableState<String?>
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        val keyCode = keyEvent.nativeKeyEvent.keyCode
        // Fullscreen with the quick overlay open falls through both branches and returns false,
        // leaving keys to the overlay's own handler.
        if (getIsFullScreenMode(isFullScreenMode) && !getShowQuickChannelOverlay(showQuickChannelOverlay)) {
            when (keyEvent.type) {
                androidx.compose.ui.input.key.KeyEventType.KeyDown -> {
                    return when (keyCode) {
                        19, 166, 92 -> {
                            // The last argument is the step passed to zapChannel: 1 here and -1
                            // for the opposite group.
                            zapChannel(filteredChannels, playingChannel, viewModel, exoPlayer, focusedChannelId, 1)
                            true
                        }
                        20, 167, 93 -> {
                            zapChannel(filteredChannels, playingChannel, viewModel, exoPlayer, focusedChannelId, -1)
                            true
                        }
                        21 -> {
                            setShowQuickChannelOverlay(showQuickChannelOverlay, true)
                            true
                        }
                        23, 160, 66 -> {
                            setIsFullScreenMode(isFullScreenMode, false)
                            true
                        }
                        4 -> {
                            setIsFullScreenMode(isFullScreenMode, false)
                            true
                        }
                        else -> false
                    }
                }
                // Part of the handled codes are also consumed on release, so those presses never
                // reach other handlers half-handled.
                androidx.compose.ui.input.key.KeyEventType.KeyUp -> {
                    return when (keyCode) {
                        19, 20, 21, 23, 160, 66, 4 -> {
                            true
                        }
                        else -> false
                    }
                }
                else -> return false
            }
        }
        // Outside fullscreen only the confirm codes are taken, and only while a channel is
        // playing; otherwise the focused list item receives them.
        if (!getIsFullScreenMode(isFullScreenMode)) {
            when (keyEvent.type) {
                androidx.compose.ui.input.key.KeyEventType.KeyDown -> {
                    return when (keyCode) {
                        23, 160, 66 -> {
                            if (getPlayingChannel(playingChannel) != null) {
                                setIsFullScreenMode(isFullScreenMode, true)
                                true
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
                }
                androidx.compose.ui.input.key.KeyEventType.KeyUp -> {
                    return when (keyCode) {
                        23, 160, 66 -> {
                            // Matches the KeyDown decision so the press and its release are
                            // consumed or passed on together.
                            getPlayingChannel(playingChannel) != null
                        }
                        else -> false
                    }
                }
                else -> return false
            }
        }
        return false
    }
}
