/*
 * Hosts KidsScreen on a logged-in view model and checks the category tabs, the language button
 * that retitles them, and the back callback. It also checks that a video card or the sleep button
 * hands a URL and title to the player. viewModel is lazy, so the login happens inside each test
 * body, after the session rule has started. After each test the main looper is drained, so tasks
 * still queued on it run before the test ends.
 */
package com.example.ui.screens

import android.os.Looper
import android.view.KeyEvent
import com.example.AppSession
import com.example.ComposeTestSupport.click
import com.example.ComposeTestSupport.hasText
import com.example.ComposeTestSupport.host
import com.example.ComposeTestSupport.key
import com.example.ComposeTestSupport.screenshot
import com.example.R
import com.example.data.model.KidsCategory
import com.example.data.model.KidsLanguage
import com.example.ui.viewmodel.Screen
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

/** The kids screen on the Firestore stand-in's kids playlist (two French videos, one Quran video). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KidsScreenTest {
    @get:Rule val session = AppSession()
    /**
     * Created on first use, which is inside a test method while the rule is active.
     */
    private val viewModel by lazy { session.loggedIn() }

    @After
    fun drainMainLooper() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun tabsShowTheirCategorysVideosAndTheLanguageButtonRetitlesThem() {
        val activity = host { KidsScreen(viewModel) {} }
        session.waitUntil { hasText(activity, "Les couleurs") }
        assertTrue(hasText(activity, "Les nombres") && !hasText(activity, "سورة الفاتحة للأطفال"))
        screenshot(activity, "kids")

        val lang = KidsLanguage.FR // the app's saved language by default
        click(activity, KidsCategory.QURAN.getTitle(lang))
        assertTrue(hasText(activity, "سورة الفاتحة للأطفال") && !hasText(activity, "Les couleurs"))
        // The button showing the current language's name switches the titles to English. Every
        // category's English title then appears, and the French Quran title is gone.
        click(activity, lang.displayName)
        assertTrue(KidsCategory.entries.all { hasText(activity, it.getTitle(KidsLanguage.EN)) })
        assertFalse(hasText(activity, KidsCategory.QURAN.getTitle(lang)))
    }

    @Test
    fun backReturnsHomeAndAVideoOrTheSleepVideoPlaysInThePlayer() {
        var returned = false
        // The view model is put on the KIDS screen before hosting, as it would be when opened from
        // home.
        viewModel.navigateTo(Screen.KIDS)
        val activity = host { KidsScreen(viewModel) { returned = true } }
        key(activity, KeyEvent.KEYCODE_BACK)
        assertTrue(returned)

        // The wait also needs the sleep video URL from the app config, because the sleep button
        // plays that URL.
        session.waitUntil { hasText(activity, "Les nombres") && viewModel.appConfig.value.kidsSleepVideoUrl.isNotBlank() }
        click(activity, "Les nombres")
        session.waitUntil { viewModel.currentScreen.value == Screen.PLAYER }
        // playMedia's sanitizeStreamUrl adds the player's query to the item's URL
        assertEquals("https://media.example/kids/fr_numbers.mp4" to "Les nombres", viewModel.playingUrl.value?.substringBefore('?') to viewModel.playingTitle.value)
        click(activity, viewModel.getLocalizedString(R.string.sleep_mode_title))
        // The prefix ends in '?' because the player's query is appended after the config URL.
        session.waitUntil { viewModel.playingUrl.value?.startsWith("https://media.example/videos/kids_sleep.mp4?") == true }
    }
}
