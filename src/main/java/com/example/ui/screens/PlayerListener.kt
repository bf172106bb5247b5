/*
 * Reacts to player events. Track changes refresh the shared video, audio and subtitle lists.
 * Errors go through recovery: a stream that fell behind its live window is moved to its default
 * live position and prepared again. Other errors, and a live recovery that throws, are retried up
 * to three times after a delay. After that, the view model is told to stop playback. The retry
 * counter lives in a shared reference and is only incremented here.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.example.ui.viewmodel.MainViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PlayerListener(
    private val exoPlayer: ExoPlayer,
    private val availableVideoTracks: MutableState<List<TrackInfo>>,
    private val availableAudioTracks: MutableState<List<TrackInfo>>,
    private val availableSubtitles: MutableState<List<TrackInfo>>,
    private val retryCount: Ref.IntRef,
    private val scope: CoroutineScope,
    private val viewModel: MainViewModel
) : Player.Listener {
    override fun onTracksChanged(tracks: Tracks) {
        updateTracks(exoPlayer, availableVideoTracks, availableAudioTracks, availableSubtitles)
    }

    override fun onPlayerError(error: PlaybackException) {
        android.util.Log.e("VideoPlayerScreen", "Playback Error: ${error.message} (code=${error.errorCode})", error)
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            android.util.Log.w("VideoPlayerScreen", "BehindLiveWindowException caught - recovering stream automatically to live edge")
            try {
                exoPlayer.seekToDefaultPosition()
                exoPlayer.prepare()
                // A successful live recovery leaves the retry count untouched; if it throws, the
                // error falls through to the retry path.
                return
            } catch (e: Throwable) {
                android.util.Log.e("VideoPlayerScreen", "Error recovering behind live window: ${e.message}")
            }
        }
        // Counts 0, 1 and 2 each allow a retry; once the counter reaches 3, the next error stops
        // playback.
        if (retryCount.element < 3) {
            retryCount.element++
            android.util.Log.w("VideoPlayerScreen", "Transient playback error (${retryCount.element}/3) - auto-reconnecting in 1.5s: ${error.message}")
            // The retry runs later on the given scope, so this callback returns at once.
            scope.launch {
                delay(1500L)
                try {
                    exoPlayer.prepare()
                    exoPlayer.play()
                } catch (e: Throwable) {
                    android.util.Log.e("VideoPlayerScreen", "Retry prepare failed: ${e.message}")
                }
            }
        } else {
            viewModel.stopPlayback(exoPlayer.currentPosition, exoPlayer.duration)
        }
    }
}
