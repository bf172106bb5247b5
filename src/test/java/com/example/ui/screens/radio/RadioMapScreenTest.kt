/*
 * Hosts RadioMapContent over a fresh RadioMapViewModel and an ExoPlayer built for each test, then
 * clicks by visible text. The first test checks that choosing Tunisie replaces the default
 * country's numbered nodes with Tunisian stations and moves the map target. The second checks that
 * Suivant and Précédent step the current station, wrapping from the first to the last, that the
 * player's media item follows, and that Retour calls the home callback.
 */
package com.example.ui.screens.radio

import androidx.media3.exoplayer.ExoPlayer
import com.example.ComposeTestSupport
import com.example.ComposeTestSupport.click
import com.example.ComposeTestSupport.hasText
import com.example.ComposeTestSupport.host
import com.example.ComposeTestSupport.nodeWithText
import com.example.ComposeTestSupport.screenshot
import com.example.ui.viewmodel.RadioMapViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The radio screen on RadioMapViewModel: country picker, node markers, station list, player bar. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RadioMapScreenTest {
    private val radio = RadioMapViewModel()
    private val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
    /**
     * toString on a null URI gives the text null, so with no media item the comparison fails on
     * the value instead of throwing.
     */
    private fun playerUrl() = player.currentMediaItem?.localConfiguration?.uri.toString()

    @After
    fun endScreens() = ComposeTestSupport.endScreens()

    @Test
    fun pickingACountryChangesNodesStationsAndMapTarget() {
        val activity = host { RadioMapContent(radio, {}, player) }
        assertTrue(hasText(activity, "01 - Adrar") && hasText(activity, "02 - Chlef"))
        nodeWithText(activity, "48 - Relizane")

        click(activity, "Tunisie")
        screenshot(activity, "radio_map")
        assertTrue(hasText(activity, "إذاعة الشباب") && !hasText(activity, "01 - Adrar"))
        nodeWithText(activity, "Monastir (")
        assertEquals(36.8065 to 10.1815, radio.mapTargetLat.value to radio.mapTargetLng.value)
    }

    @Test
    fun nextAndPreviousMoveTheStationAndThePlayersUrl() {
        var home = false
        val activity = host { RadioMapContent(radio, { home = true }, player) }
        val stations = radio.stations.value
        assertEquals(stations[0].streamUrl, playerUrl())

        click(activity, "Suivant")
        assertEquals(stations[1] to stations[1].streamUrl, radio.currentStation.value to playerUrl())
        click(activity, "Précédent")
        // Two steps back from the second station pass the first and wrap to the last one.
        click(activity, "Précédent")
        assertEquals(stations.last() to stations.last().streamUrl, radio.currentStation.value to playerUrl())

        click(activity, "Retour")
        assertTrue(home)
    }
}
