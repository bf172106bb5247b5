/*
 * Tests QuranScreen on a logged-in view model: choosing a reciter lists the surahs, search narrows
 * them, and the bottom player plays and advances through URLs built from the reciter. A second tab
 * searches prophets' stories, and a third lists the Islamic library loaded into the view model,
 * whose item opens the main player. playing reaches the ExoPlayer held in the screen's remembered
 * values. It walks private fields from the hosted view into the composition's slot table, then
 * scans every group's data for the player.
 */
package com.example.ui.screens

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.media3.exoplayer.ExoPlayer
import com.example.AppSession
import com.example.ComposeTestSupport.click
import com.example.ComposeTestSupport.hasText
import com.example.ComposeTestSupport.host
import com.example.ComposeTestSupport.idle
import com.example.ComposeTestSupport.nodes
import com.example.ComposeTestSupport.screenshot
import com.example.ui.viewmodel.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The Quran screen through the logged-in view model and the Firestore stand-in's reciters and library. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuranScreenTest {
    @get:Rule val session = AppSession()
    private val viewModel by lazy { session.loggedIn() }

    @After
    fun drainMainLooper() = shadowOf(Looper.getMainLooper()).idle()

    private fun search(activity: Activity, query: String) {
        // action?. means nothing happens if the field has no SetText action.
        nodes(activity).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(query))
        idle()
    }

    /** The URL of the bottom player's current media item: the screen's ExoPlayer, found among its remembered values. */
    private fun playing(activity: Activity): String? {
        // Walks up the superclasses to the class that declares the field, so inherited fields are
        // found too. Throws if none declares it.
        fun field(owner: Any, name: String) = generateSequence<Class<*>>(owner.javaClass) { it.superclass }
            .first { c -> c.declaredFields.any { it.name == name } }.getDeclaredField(name).apply { isAccessible = true }.get(owner)
        // The first child of the content view is the Compose view that host set.
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // Follows the private fields composition, then original, then slotTable. Those names
        // belong to the Compose runtime, so this breaks if they change.
        val slots = field(field(field(view, "composition"), "original"), "slotTable") as CompositionData
        // Data of a group and, recursively, of all its child groups.
        fun values(group: CompositionGroup): Sequence<Any?> = group.data.asSequence() + group.compositionGroups.asSequence().flatMap(::values)
        // The first ExoPlayer in slot order. After the player is closed it is still found but has
        // no media item, so playing returns null.
        val player = slots.compositionGroups.asSequence().flatMap(::values).filterIsInstance<ExoPlayer>().first()
        return player.currentMediaItem?.localConfiguration?.uri?.toString()
    }

    @Test
    fun aReciterListsTheSurahsSearchNarrowsThemAndPlayAndNextFollowTheReciterUrls() {
        // Waits until both reciters are loaded before hosting, so the reciter card exists.
        session.waitUntil { viewModel.quranReciters.value.size == 2 }
        val activity = host { QuranScreen(viewModel) {} }
        // The reciter's card (the custom playlist's cards name their reciter too)
        nodes(activity).first { node -> node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } == listOf("Reciter Two", "المصحف المرتل - حفص عن عاصم") }
            .config[SemanticsActions.OnClick].action?.invoke()
        idle()
        assertTrue(hasText(activity, "الفاتحة") && hasText(activity, "البقرة"))

        // A Latin query finds the Arabic surah name, while a surah that does not match disappears.
        search(activity, "yusuf")
        assertEquals(true to false, hasText(activity, "يوسف") to hasText(activity, "الفاتحة"))
        // The button labelled "مسح" empties the search, and the full list returns.
        click(activity, "مسح")
        assertTrue(hasText(activity, "الفاتحة"))

        click(activity, "الفاتحة")
        // URLs are the reciter's base followed by the surah number padded to three digits.
        assertEquals("https://media.example/quran/two/001.mp3", playing(activity))
        assertTrue(hasText(activity, "سورة الفاتحة"))
        click(activity, "التالي")
        // The button labelled "التالي" moves to the following surah, 002.
        assertEquals("https://media.example/quran/two/002.mp3", playing(activity))
        assertTrue(hasText(activity, "سورة البقرة"))
        screenshot(activity, "quran")
        click(activity, "إغلاق المشغل")
        assertEquals(null, playing(activity))
    }

    @Test
    fun prophetsSearchFindsAStoryAndTheLibraryListsAndOpensTheFirestoreVideo() {
        val activity = host { QuranScreen(viewModel) {} }
        click(activity, "قصص الأنبياء")
        search(activity, "يونس")
        assertEquals(true to false, hasText(activity, "يونس عليه السلام") to hasText(activity, "أيوب عليه السلام"))

        click(activity, "المكتبة الإسلامية")
        // The library arrives asynchronously; idle afterwards lets the screen show it.
        session.waitUntil { viewModel.islamicLibrary.value.isNotEmpty() }
        idle()
        assertTrue(hasText(activity, "Lesson One"))
        click(activity, "Lesson One")
        session.waitUntil { viewModel.currentScreen.value == Screen.PLAYER }
        assertTrue(viewModel.playingUrl.value!!.startsWith("https://media.example/library/1.mp4"))
    }
}
