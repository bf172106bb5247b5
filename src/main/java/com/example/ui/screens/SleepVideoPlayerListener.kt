/*
 * Turns player callbacks into two Compose states shared with the screen, isBuffering and hasError.
 * Buffering raises isBuffering, reaching ready or starting playback clears both, and an error
 * clears buffering and raises hasError.
 */
package com.example.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class SleepVideoPlayerListener(
    private val isBuffering: MutableState<Boolean>,
    private val hasError: MutableState<Boolean>,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                isBuffering.value = true
            }
            // Idle and ended clear buffering but keep hasError, so an error survives the player
            // going idle.
            Player.STATE_IDLE, Player.STATE_ENDED -> {
                isBuffering.value = false
            }
            Player.STATE_READY -> {
                isBuffering.value = false
                hasError.value = false
            }
            else -> Unit
        }
    }

    /**
     * Pausing passes false and changes nothing.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            isBuffering.value = false
            hasError.value = false
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("SleepModeScreen", "ExoPlayer playback error: ${error.message}", error)
        isBuffering.value = false
        hasError.value = true
    }
}
