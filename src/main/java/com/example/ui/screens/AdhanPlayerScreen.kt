/*
 * Ties a single ExoPlayer to the adhan state in MainViewModel: prayerName picks the PrayerType,
 * the config picks the video, and every exit path ends in dismissAdhan. The player lives as long
 * as this screen is composed and is released when the screen leaves.
 */
package com.example.ui.screens

import android.util.Log
import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.data.adhan.PrayerType
import com.example.ui.common.GoldPrimary
import com.example.ui.viewmodel.MainViewModel

/**
 * Full-screen adhan for Screen.ADHAN_PLAYER: plays the video for viewModel.adhanPrayerToPlay and
 * names the prayer; the end of the video, Back or OK call viewModel.dismissAdhan().
 */
@Composable
fun AdhanPlayerScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    val prayerName by viewModel.adhanPrayerToPlay.collectAsState()
    val appConfig by viewModel.appConfig.collectAsState()
    // Accepts the Arabic name, the English name or the id, the last two ignoring case; for
    // example, "fajr" matches FAJR by id. An unknown name leaves prayer null.
    val prayer = PrayerType.entries.firstOrNull {
        it.arabicName == prayerName || it.englishName.equals(prayerName, ignoreCase = true) || it.id.equals(prayerName, ignoreCase = true)
    }
    // The configured video wins (Fajr has its own); otherwise the prayer's bundled URL.
    val videoUrl = if (prayer == PrayerType.FAJR) {
        appConfig.fajrAdhanVideoUrl.ifBlank { PrayerType.FAJR.videoUrl }
    } else {
        // An unmatched prayer falls back to Dhuhr's bundled video when no adhan video is
        // configured.
        appConfig.adhanVideoUrl.ifBlank { (prayer ?: PrayerType.DHUHR).videoUrl }
    }
    val focusRequester = remember { FocusRequester() }
    // playWhenReady is set up front, so playback starts as soon as the prepare call in the effect
    // below has buffered enough.
    val player = remember(context) { ExoPlayer.Builder(context).build().apply { playWhenReady = true } }

    // Composed after the app's root handler, so Back ends the adhan instead of navigating.
    BackHandler { viewModel.dismissAdhan() }

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) viewModel.dismissAdhan()
            }

            override fun onPlayerError(error: PlaybackException) {
                // The prayer's name stays on screen; Back or OK still close it.
                Log.e("AdhanPlayerScreen", "Adhan playback error: ${error.message}")
            }
        }
        player.addListener(listener)
        // The player is released here; a later visit to this screen remembers a new one.
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }

    // Keyed on videoUrl, so a config update while the adhan shows swaps in the new video and
    // prepares it again.
    LaunchedEffect(videoUrl) {
        player.setMediaItem(MediaItem.fromUri(videoUrl))
        player.prepare()
        // runCatching covers requestFocus throwing when the Box is not yet attached; the Box needs
        // focus for onKeyEvent to see OK.
        runCatching { focusRequester.requestFocus() }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .onKeyEvent { event ->
                val code = event.key.nativeKeyCode
                val isOk = code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER
                if (isOk && event.type == KeyEventType.KeyUp) viewModel.dismissAdhan()
                // OK is consumed on both press and release so no other handler reacts to it, but
                // only the release dismisses; other keys return false and pass on.
                isOk
            }
            .focusable()
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // No on-screen controls are shown, and the display stays awake for the whole
                    // adhan.
                    useController = false
                    keepScreenOn = true
                    this.player = player
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 36.dp)
                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(16.dp))
                .padding(horizontal = 32.dp, vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Falls back to the raw prayerName, or to nothing if it is null, when no PrayerType
            // matched.
            Text(text = "حان الآن موعد أذان ${prayer?.arabicName ?: prayerName.orEmpty()}", color = GoldPrimary, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
            if (prayer != null) {
                Text(text = "${prayer.englishName} Adhan", color = Color.White, fontSize = 16.sp)
            }
        }
    }
}
