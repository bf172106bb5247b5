/*
 * Drives the movies and series screens through a view model loaded by the session's withContent,
 * finding nodes by their visible text and calling their semantics actions directly. Each test
 * hosts composables in an activity, waits with session.waitUntil for the expected titles, then
 * acts and checks both the screen and the view model's state flows. The shows helper checks all
 * three known movie titles at once, so a title that should be hidden also keeps the wait going.
 * The favourites test hosts a second activity on the same view model, so a change made in one must
 * appear in the other.
 */
package com.example.ui.screens

import android.app.Activity
import android.view.KeyEvent
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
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
import com.example.ui.viewmodel.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Movies, series details and favourites on the real view model, catalogue from the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CatalogueScreensTest {
    @get:Rule val session = AppSession()
    private val movieTitles = listOf("Desert Stars", "Ocean Deep", "The Long Trip")

    /**
     * Holds only when exactly the given titles are visible: a listed title must be present and an
     * unlisted one absent. So shows(activity, "Ocean Deep") also needs the other two titles gone.
     * Each poll calls idle(1) first so recomposition has caught up before texts are read.
     */
    private fun shows(activity: Activity, vararg titles: String) = session.waitUntil {
        idle(1)
        movieTitles.all { hasText(activity, it) == it in titles }
    }

    @Test
    fun moviesListNarrowByCategoryPickAndSearch() {
        val vm = session.withContent()
        val lang = vm.language.value
        val activity = host { MoviesScreen(vm) }
        // Spreading every title makes the wait pass only once the whole unfiltered grid is on
        // screen.
        shows(activity, *movieTitles.toTypedArray())
        screenshot(activity, "movies_grid")

        // The picker stays open after a pick; its close button shuts it
        click(activity, Locales.string("categories", lang))
        // Takes the last node whose text list is exactly ["Family"], so the picker's entry wins
        // over any earlier node with that label. It then invokes that node's click action. The
        // action is nullable, hence the !!.
        nodes(activity).last { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("Family") }.config[SemanticsActions.OnClick].action!!()
        shows(activity, "The Long Trip")
        // A text made of the movies label followed by " - " is present while the picker is open
        // and gone once Close shuts it.
        assertTrue(hasText(activity, Locales.string("movies", lang) + " - "))
        click(activity, "Close")
        assertFalse(hasText(activity, Locales.string("movies", lang) + " - "))

        // Picking "all" restores the full list first, so the search alone does the narrowing that
        // follows.
        click(activity, Locales.string("all", lang))
        // The first node that accepts SetText is used as the search field. Lowercase "ocean" still
        // finds "Ocean Deep", so the match ignores case.
        nodes(activity).first { it.config.contains(SemanticsActions.SetText) }.config[SemanticsActions.SetText].action!!(AnnotatedString("ocean"))
        shows(activity, "Ocean Deep")
    }

    @Test
    fun movieDetailsFavouriteThenPlay() {
        val vm = session.withContent()
        val lang = vm.language.value
        // Both composables share one Box, so clicking a card opens the overlay in the same window.
        val activity = host { Box { MoviesScreen(vm); DetailsOverlay(vm) } }
        shows(activity, *movieTitles.toTypedArray())
        click(activity, "Ocean Deep")
        // The plot text and the year together show the overlay has loaded this movie's details.
        session.waitUntil { idle(1); hasText(activity, "Life far below the waves.") && hasText(activity, "2021") }

        click(activity, Locales.string("add_favorite", lang))
        session.waitUntil { idle(1); hasText(activity, Locales.string("remove_favorite", lang)) }
        val favourites = host { FavoritesScreen(vm) }
        session.waitUntil { idle(1); hasText(favourites, "Ocean Deep") }
        // A long click on a favourites card removes it. The wait checks both the view model's list
        // and the screen.
        nodeWithText(favourites, "Ocean Deep").config[SemanticsActions.OnLongClick].action!!()
        session.waitUntil { idle(1); vm.favoritesList.value.isEmpty() && !hasText(favourites, "Ocean Deep") }

        click(activity, Locales.string("play", lang))
        session.waitUntil { vm.currentScreen.value == Screen.PLAYER }
        // The stream URL carries the session's user and password in its path, followed by the
        // movie id 1102 and a dot.
        assertTrue(vm.playingUrl.value!!.contains("/movie/${AppSession.USER}/${AppSession.PASS}/1102."))
        assertEquals("Ocean Deep", vm.playingTitle.value)
    }

    @Test
    fun seriesDetailsListSeasonsAndEpisodes() {
        val vm = session.withContent()
        val activity = host { Box { SeriesScreen(vm); DetailsOverlay(vm) } }
        session.waitUntil { idle(1); hasText(activity, "Old Cities") }
        click(activity, "Old Cities")
        // Season 1 is shown first: its episode is listed along with a "Season 2" tab, while season
        // 2's episodes stay hidden.
        session.waitUntil { idle(1); hasText(activity, "Old Cities S01E02") && hasText(activity, "Season 2") }
        assertFalse(hasText(activity, "Old Cities S02E01"))
        click(activity, "Season 2")
        session.waitUntil { idle(1); hasText(activity, "Old Cities S02E01") && !hasText(activity, "Old Cities S01E01") }
        screenshot(activity, "series_details")

        // Back closes the overlay, which clears selectedSeries.
        key(activity, KeyEvent.KEYCODE_BACK)
        assertNull(vm.selectedSeries.value)
    }
}
