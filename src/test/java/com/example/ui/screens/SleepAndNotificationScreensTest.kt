/*
 * Tests the sleep grid and its player on the sleep_mode/videos document, plus the notification
 * screen's back handling and read state. play clicks a card by its localized title, then finds the
 * PlayerView in the activity's views and reads the URL it was given. withDocument edits a stored
 * document for the length of its block, letting one test remove a URL and another change the
 * notification image. Back steps out level by level: player to grid, then grid to the home
 * callback.
 */
package com.example.ui.screens

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.AppSession
import com.example.AppSession.Companion.withDocument
import com.example.ComposeTestSupport.click
import com.example.ComposeTestSupport.hasText
import com.example.ComposeTestSupport.host
import com.example.ComposeTestSupport.key
import com.example.ComposeTestSupport.screenshot
import com.example.data.model.SleepItemType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The sleep grid and its player on the Firestore stand-in's sleep_mode/videos, and the notification screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SleepAndNotificationScreensTest {
    @get:Rule val session = AppSession()
    private val viewModel by lazy { session.loggedIn() }

    @After
    fun drainMainLooper() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search for the first PlayerView in the view tree, or null when there is none.
     */
    private fun View.playerView(): PlayerView? = this as? PlayerView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).playerView() } }

    /** Clicks the card of [type] and returns the sleep player with the URL it was given. */
    private fun play(activity: Activity, type: SleepItemType): Pair<ExoPlayer, String> {
        click(activity, viewModel.getLocalizedString(type.titleResId))
        val player = activity.window.decorView.playerView()!!.player as ExoPlayer
        // The URI becomes the string "null" when the player has no item.
        return player to player.currentMediaItem?.localConfiguration?.uri.toString()
    }

    @Test
    fun cardsPlayTheirFirestoreOrFallbackUrlAndBackGoesToTheGridThenHome() {
        var home = false
        val activity = host { SleepModeScreen(viewModel) { home = true } }
        // Waits until rainUrl is loaded, so the card plays the document's URL and not the
        // fallback.
        session.waitUntil { viewModel.sleepVideos.value.rainUrl.isNotBlank() }
        screenshot(activity, "sleep_grid")

        val (rain, rainUrl) = play(activity, SleepItemType.RAIN)
        assertEquals("https://media.example/sleep/rain.mp4", rainUrl)
        key(activity, KeyEvent.KEYCODE_BACK)
        // The first back releases the player and returns to the grid without calling the home
        // callback.
        assertTrue(rain.isReleased && hasText(activity, viewModel.getLocalizedString(SleepItemType.RAIN.titleResId)))
        assertFalse(home)

        // Removing fish_url makes fishUrl blank, so the fish card falls back to its type's
        // fallbackVideoUrl.
        withDocument("sleep_mode", "videos", { it.remove("fish_url") }) {
            session.waitUntil { viewModel.sleepVideos.value.fishUrl.isBlank() }
            assertEquals(SleepItemType.FISH.fallbackVideoUrl, play(activity, SleepItemType.FISH).second)
        }
        // The first back closes the fish player; the second leaves the grid and calls the home
        // callback.
        key(activity, KeyEvent.KEYCODE_BACK)
        key(activity, KeyEvent.KEYCODE_BACK)
        assertTrue(home)
    }

    @Test
    fun notificationGoesBackAndOnceSeenStaysReadUntilItsImageChanges() {
        var back = 0
        val activity = host {
            viewModel.hasUnreadNotification.collectAsState().value // as home's badge does
            NotificationFullScreen(viewModel) { back++ }
        }
        session.waitUntil { viewModel.hasUnreadNotification.value }
        click(activity, "Retour")
        key(activity, KeyEvent.KEYCODE_BACK)
        // Both the button and the back key call the callback, so it runs twice.
        assertEquals(2, back)

        // Marking the notification as seen clears the unread flag.
        viewModel.markNotificationAsSeen()
        session.waitUntil { !viewModel.hasUnreadNotification.value }
        // Changing the image URL makes the notification unread again, so the seen state follows
        // the image.
        withDocument("app_config", "main_config", { it["notification_image_url"] = "https://media.example/images/notification2.jpg" }) {
            session.waitUntil { viewModel.hasUnreadNotification.value }
        }
    }
}
