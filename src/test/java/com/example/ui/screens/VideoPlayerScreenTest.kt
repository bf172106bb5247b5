/*
 * Drives the player screen in a Robolectric activity whose content is composed only while the view
 * model's current screen is PLAYER, seeking the ExoPlayer found in the view tree and pressing
 * Back. It checks three things. The URL the view model plays is the URI the player loaded. The
 * window keeps the screen on only while playing. A position left at 65 s is listed by the RESUME
 * filter and restored on the next play, while one left at 1 s is not listed.
 */
package com.example.ui.screens

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.runtime.collectAsState
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.AppSession
import com.example.ComposeTestSupport.hasText
import com.example.ComposeTestSupport.host
import com.example.ComposeTestSupport.idle
import com.example.ComposeTestSupport.key
import com.example.ComposeTestSupport.screenshot
import com.example.ui.viewmodel.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The player screen as DeenipediaApp shows it for Screen.PLAYER, on the real view model. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoPlayerScreenTest {
    @get:Rule val session = AppSession()

    /**
     * Depth-first search from the given view: gives the first PlayerView, trying each ViewGroup's
     * children in index order, or null when there is none.
     */
    private fun playerView(view: View): PlayerView? = view as? PlayerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { playerView(group.getChildAt(it)) } }

    private fun exoPlayer(activity: Activity) = playerView(activity.window.decorView)!!.player as ExoPlayer

    /**
     * Infix and binds tighter than !=, so this tests only the keep-screen-on bit of the window
     * flags.
     */
    private fun keepsScreenOn(activity: Activity) = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun playsLeavesWithProgressAndResumes() {
        val vm = session.withContent()
        vm.navigateTo(Screen.MOVIES)
        // The screen is composed only for PLAYER, so each playMedia builds a new player screen,
        // which is why the ExoPlayer is looked up again after every play.
        val activity = host { if (vm.currentScreen.collectAsState().value == Screen.PLAYER) VideoPlayerScreen(vm) }
        val (desert, ocean) = listOf("Desert Stars", "Ocean Deep").map { title -> vm.movies.value.first { it.title == title } }

        // Left at 1 s: nothing is saved.
        vm.playMedia(ocean.stream_url, ocean.title, ocean.poster)
        // playMedia changes screens asynchronously, so the test waits for PLAYER and then idles so
        // the composition and player setup have run before the player is read.
        session.waitUntil { vm.currentScreen.value == Screen.PLAYER }
        idle()
        exoPlayer(activity).seekTo(1_000)
        key(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(Screen.MOVIES, vm.currentScreen.value)

        vm.playMedia(desert.stream_url, desert.title, desert.poster)
        session.waitUntil { vm.currentScreen.value == Screen.PLAYER }
        idle()
        val player = exoPlayer(activity)
        assertEquals(vm.playingUrl.value, player.currentMediaItem?.localConfiguration?.uri.toString())
        assertTrue(vm.playingUrl.value!!.contains("/movie/viewer/secret/1101.mp4"))
        assertTrue(hasText(activity, "Desert Stars") && keepsScreenOn(activity))
        screenshot(activity, "video-player")

        // Left at 65 s: the Resume filter lists it, and playing it again starts there.
        player.seekTo(65_000)
        key(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(Screen.MOVIES, vm.currentScreen.value)
        assertTrue(!keepsScreenOn(activity))
        vm.selectMovieCategory("RESUME")
        session.waitUntil { vm.filteredMovies.value.map { it.title } == listOf("Desert Stars") }

        vm.playMedia(desert.stream_url, desert.title, desert.poster)
        session.waitUntil { vm.currentScreen.value == Screen.PLAYER }
        idle()
        assertEquals(65_000L, exoPlayer(activity).currentPosition)
    }
}
