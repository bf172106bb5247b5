/*
 * Cleanup for the player effect: it detaches the lifecycle observer, reports the final position to
 * the view model, then releases the player. The first two steps catch their own exceptions, so a
 * failure there does not skip the release.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.ui.viewmodel.MainViewModel
import kotlin.jvm.internal.Ref

internal class PlayerDisposable(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val exoPlayer: ExoPlayer,
    private val viewModel: MainViewModel,
    private val urlState: State<String?>,
    private val titleState: State<String?>,
    private val isPlayerReleased: Ref.BooleanRef,
    private val listener: PlayerListener,
    private val playerViewRef: MutableState<PlayerView?>
) : DisposableEffectResult {
    override fun dispose() {
        try {
            lifecycleOwner.lifecycle.removeObserver(observer)
        } catch (_: Throwable) {  }
        try {
            val positionMs = exoPlayer.currentPosition
            val durationMs = exoPlayer.duration.coerceAtLeast(0L)
            // Saves resume progress only past 2 s and short of 95% of the duration: at 60 s of 100
            // s it saves, at 97 s it does not. An unknown duration, coerced to 0, skips the upper
            // check.
            if (positionMs > 2000L && (durationMs <= 0L || positionMs < durationMs * 0.95)) {
                viewModel.saveWatchProgress(urlState.value ?: "", positionMs, durationMs, titleState.value)
            }
            viewModel.updatePlaybackTracking(positionMs, durationMs, "Stopped", true)
        } catch (e: Exception) {
            android.util.Log.e("VideoPlayerScreen", "Error sending final stopped tracking log during onDispose", e)
        }
        safeReleasePlayer(isPlayerReleased, exoPlayer, listener, playerViewRef)
    }
}
