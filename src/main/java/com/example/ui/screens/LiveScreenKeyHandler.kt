/*
 * Maps remote keys on the live screen to actions and returns true when a key is consumed, so
 * Compose stops passing it on. It reads two shared flags on each event. In fullscreen with the
 * quick overlay hidden, the up and down keys zap, left opens the overlay, and center or back leave
 * fullscreen. Outside fullscreen, center enters fullscreen only while a channel is playing.
 */
package com.example.ui.screens

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_CHANNEL_DOWN
import android.view.KeyEvent.KEYCODE_CHANNEL_UP
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.KeyEvent.KEYCODE_NUMPAD_ENTER
import android.view.KeyEvent.KEYCODE_PAGE_DOWN
import android.view.KeyEvent.KEYCODE_PAGE_UP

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
        if (getIsFullScreenMode(isFullScreenMode) && !getShowQuickChannelOverlay(showQuickChannelOverlay)) {
            when (keyEvent.type) {
                androidx.compose.ui.input.key.KeyEventType.KeyDown -> {
                    return when (keyCode) {
                        KEYCODE_DPAD_UP, KEYCODE_CHANNEL_UP, KEYCODE_PAGE_UP -> {
                            // Up, channel-up and page-up pass a step of 1 and the down keys pass
                            // -1; how that step moves through the list is up to zapChannel.
                            zapChannel(filteredChannels, playingChannel, viewModel, exoPlayer, focusedChannelId, 1)
                            true
                        }
                        KEYCODE_DPAD_DOWN, KEYCODE_CHANNEL_DOWN, KEYCODE_PAGE_DOWN -> {
                            zapChannel(filteredChannels, playingChannel, viewModel, exoPlayer, focusedChannelId, -1)
                            true
                        }
                        KEYCODE_DPAD_LEFT -> {
                            // Fullscreen stays on, so while the overlay is shown neither branch
                            // matches and every key returns false.
                            setShowQuickChannelOverlay(showQuickChannelOverlay, true)
                            true
                        }
                        KEYCODE_DPAD_CENTER, KEYCODE_NUMPAD_ENTER, KEYCODE_ENTER -> {
                            setIsFullScreenMode(isFullScreenMode, false)
                            true
                        }
                        KEYCODE_BACK -> {
                            setIsFullScreenMode(isFullScreenMode, false)
                            true
                        }
                        else -> false
                    }
                }
                androidx.compose.ui.input.key.KeyEventType.KeyUp -> {
                    return when (keyCode) {
                        // Key-up of the keys used at key-down is consumed as well; the channel and
                        // page keys are missing here, so their release passes on.
                        KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER, KEYCODE_NUMPAD_ENTER, KEYCODE_ENTER, KEYCODE_BACK -> {
                            true
                        }
                        else -> false
                    }
                }
                else -> return false
            }
        }
        // Fullscreen with the overlay shown also arrives here, fails this test and falls through
        // to false.
        if (!getIsFullScreenMode(isFullScreenMode)) {
            when (keyEvent.type) {
                androidx.compose.ui.input.key.KeyEventType.KeyDown -> {
                    return when (keyCode) {
                        KEYCODE_DPAD_CENTER, KEYCODE_NUMPAD_ENTER, KEYCODE_ENTER -> {
                            // With nothing playing there is nothing to show fullscreen, so the key
                            // passes on unconsumed.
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
                        KEYCODE_DPAD_CENTER, KEYCODE_NUMPAD_ENTER, KEYCODE_ENTER -> {
                            // When key-down has just turned fullscreen on, the matching key-up is
                            // handled and consumed by the fullscreen branch above, not here.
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
