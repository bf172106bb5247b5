/*
 * Tears down the player when its DisposableEffect leaves composition: unhooks the listener,
 * unbinds and forgets the view, clears the surface, then stops, empties and releases the player.
 * Each step has its own runCatching, so one failure does not skip later ones.
 */
package com.example.ui.screens

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

internal class SleepVideoPlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener,
    private val playerViewRef: MutableState<PlayerView?>,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { exoPlayer.removeListener(listener) }
        runCatching { playerViewRef.value?.setPlayer(null) }
        playerViewRef.value = null

        // Detach the video surface before stopping and releasing the player.
        runCatching { exoPlayer.clearVideoSurface() }

        runCatching { exoPlayer.stop() }
        runCatching { exoPlayer.clearMediaItems() }
        // Only a release failure is logged; earlier failures pass silently.
        runCatching { exoPlayer.release() }
            .onFailure { warn ->
                Log.w("SleepModeScreen", "Error disposing ExoPlayer: ${warn.message}")
            }
    }
}
