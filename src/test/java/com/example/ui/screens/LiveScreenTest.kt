/*
 * Tests LiveScreen with a view model loaded by withContent: group labels with counts, filtering by
 * group, click to play and click again for fullscreen with zapping, and favourites through a long
 * click and a confirm. playerUrl finds the PlayerView in the activity's views and reads its
 * current item's URI. focusedTexts reads the texts of focused nodes, showing where focus lands
 * after keys. The fullscreen test predicts zapping from the order of filteredLiveChannels, so the
 * screen's channel order must match that list.
 */
package com.example.ui.screens

import android.app.Activity
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.media3.ui.PlayerView
import com.example.AppSession
import com.example.ComposeTestSupport.click
import com.example.ComposeTestSupport.hasText
import com.example.ComposeTestSupport.host
import com.example.ComposeTestSupport.idle
import com.example.ComposeTestSupport.key
import com.example.ComposeTestSupport.nodeWithText
import com.example.ComposeTestSupport.nodes
import com.example.ComposeTestSupport.screenshot
import com.example.ui.common.Locales
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.compose.ui.semantics.getOrNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** LiveScreen on the real view model with the panel stand-in's live catalogue. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiveScreenTest {
    @get:Rule val session = AppSession()

    /**
     * Depth-first search for the first PlayerView. If there is none, or no current item, the chain
     * yields null and toString returns "null".
     */
    private fun playerUrl(activity: Activity): String {
        fun find(v: View): PlayerView? = v as? PlayerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)?.player?.currentMediaItem?.localConfiguration?.uri.toString()
    }

    private fun focusedTexts(activity: Activity) = nodes(activity).filter { it.config.getOrNull(SemanticsProperties.Focused) == true }
        .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun longClick(activity: Activity, text: String) {
        nodeWithText(activity, text).config[SemanticsActions.OnLongClick].action!!.invoke()
        idle()
    }

    @Test
    fun listsGroupsAndTheSelectedGroupsChannels() {
        val vm = session.withContent()
        val activity = host { LiveScreen(vm) }
        session.waitUntil { hasText(activity, "Quran Live") }
        // Counts in parentheses: four channels in all, no favourites yet, and each group's size.
        assertTrue(listOf("Tous (4)", "Favoris (0)", "News (2)", "Sports (1)", "Quran TV (1)", "News One", "Sport One").all { hasText(activity, it) })

        click(activity, "Sports (1)")
        session.waitUntil { !hasText(activity, "News One") }
        assertTrue(hasText(activity, "Sport One"))
        // Clicking the Sports group stores its id "2" as the selected category.
        assertEquals("2", vm.selectedLiveCategoryId.value)
    }

    @Test
    fun clickPlaysSecondClickGoesFullscreenWhereUpZaps() {
        val vm = session.withContent()
        val activity = host { LiveScreen(vm) }
        session.waitUntil { hasText(activity, "News One") }
        // A remote's keys take the window out of touch mode (clickables take focus only then);
        // Robolectric's key dispatch doesn't, so this does
        activity.window.decorView.requestFocusFromTouch()
        // The filtered list's order predicts zapping: the channel after News One is at first + 1.
        val channels = vm.filteredLiveChannels.value
        val first = channels.indexOfFirst { it.name == "News One" }

        click(activity, "News One")
        // Compared with startsWith because the player's URL can carry more after the channel's
        // stream URL.
        assertTrue(playerUrl(activity).startsWith(channels[first].streamUrl!!))
        screenshot(activity, "live_screen")
        // A second click on the playing channel goes fullscreen, which hides the group list.
        click(activity, "News One")
        assertFalse(hasText(activity, "Tous (4)"))
        // UP switches to the next channel in the list.
        key(activity, KEYCODE_DPAD_UP)
        assertTrue(playerUrl(activity).startsWith(channels[first + 1].streamUrl!!))
        key(activity, KEYCODE_DPAD_LEFT)
        // LEFT in fullscreen shows a numbered channel list, with focus on the channel now playing.
        session.waitUntil { idle(1); focusedTexts(activity) == listOf("2. News Two") }
        key(activity, KEYCODE_DPAD_RIGHT)
        // RIGHT hides that list again, so the numbered entry for channel 4 is gone.
        assertFalse(hasText(activity, "4. Quran Live"))
        key(activity, KEYCODE_BACK)
        // Back leaves fullscreen, and focus goes to the channel that was zapped to.
        assertTrue(hasText(activity, "Tous (4)"))
        assertEquals(listOf("2. News Two"), focusedTexts(activity))
    }

    @Test
    fun favouriteAddedThenRemovedThroughTheConfirm() {
        val vm = session.withContent()
        val activity = host { LiveScreen(vm) }
        session.waitUntil { hasText(activity, "News Two") }
        val yes = Locales.string("yes", vm.language.value)

        // A long click opens a confirm; "yes" adds the channel, and the Favoris count goes to 1.
        longClick(activity, "News Two")
        click(activity, yes)
        session.waitUntil { hasText(activity, "Favoris (1)") }
        click(activity, "Favoris (1)")
        session.waitUntil { !hasText(activity, "News One") && hasText(activity, "News Two") }

        longClick(activity, "News Two")
        // On a channel that is already a favourite, the confirm offers removal instead.
        assertTrue(hasText(activity, Locales.string("remove_favorite", vm.language.value)))
        click(activity, yes)
        session.waitUntil { hasText(activity, "Favoris (0)") && !hasText(activity, "News Two") }
    }
}
