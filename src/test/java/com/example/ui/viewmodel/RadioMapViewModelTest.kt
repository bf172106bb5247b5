/*
 * Runs as plain JUnit. A new RadioMapViewModel lists four countries and 48 stations. Selecting
 * Tunisie lists only Tunisian stations, equal to the flattened stations of its location nodes, and
 * makes the first one current with the map aimed at it. Selecting a station from another country
 * switches the selected node and country to that station's.
 */
package com.example.ui.viewmodel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** RadioMapViewModel listing a country's stations from RadioRepository. */
class RadioMapViewModelTest {
    @Test
    fun selectingACountryListsItsStations() {
        val viewModel = RadioMapViewModel()
        assertEquals(listOf("Algérie", "Tunisie", "France", "Espagne"), viewModel.countries.value)
        assertEquals(48, viewModel.stations.value.size)

        viewModel.selectCountry("Tunisie")
        val stations = viewModel.stations.value
        assertTrue(stations.isNotEmpty() && stations.all { it.country == "Tunisie" })
        assertEquals(viewModel.locationNodes.value.flatMap { it.stations }, stations)
        assertEquals(stations[0], viewModel.currentStation.value)
        assertEquals(stations[0].lat to stations[0].lng, viewModel.mapTargetLat.value to viewModel.mapTargetLng.value)

        // A station picked from another country brings its node and country along
        val oran = RadioMapViewModel().stations.value.first { it.id == "dz_station_31" }
        viewModel.selectStation(oran)
        assertEquals("dz_wilaya_31" to "Algérie", viewModel.selectedNode.value?.id to viewModel.selectedCountry.value)
    }
}
