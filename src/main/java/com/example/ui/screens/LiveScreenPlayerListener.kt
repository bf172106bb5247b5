/*
 * Logs each error from the live preview player. When playback falls behind the live window, it
 * seeks to the default position and prepares again. Any other error stops the player, and any
 * failure of these player calls is swallowed.
 */
package com.example.ui.screens

import android.util.Log

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class LiveScreenPlayerListener(
    private val exoPlayer: ExoPlayer
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        Log.e("LiveScreen", "Live Player Non-Fatal Error: ${error.message} (code=${error.errorCode})", error)
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            Log.w("LiveScreen", "BehindLiveWindowException in live preview - seeking to live edge")
            try { exoPlayer.seekToDefaultPosition(); exoPlayer.prepare() } catch (_: Throwable) {}
        } else {
            // Any other error stops playback
            try { exoPlayer.stop() } catch (_: Throwable) {}
        }
    }
}
