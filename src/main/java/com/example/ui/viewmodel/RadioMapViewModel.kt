/*
 * Holds the radio map screen's state as read-only StateFlows, each backed by a private
 * MutableStateFlow and seeded from RadioRepository for the default country "Algérie". The UI calls
 * selectCountry, selectLocationNode or selectStation, and each of these writes the country, node,
 * current station and camera target (lat, lng, zoom) together to keep them consistent. zoomIn and
 * zoomOut change only the zoom, within fixed bounds. resetMap goes back to the default country
 * through selectCountry.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.example.data.model.LocationNode
import com.example.data.model.RadioStation
import com.example.data.repository.RadioRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RadioMapViewModel : ViewModel() {

    private val _countries = MutableStateFlow(RadioRepository.getAllCountries())
    val countries: StateFlow<List<String>> = _countries.asStateFlow()

    private val _selectedCountry = MutableStateFlow("Alg\u00e9rie")
    val selectedCountry: StateFlow<String> = _selectedCountry.asStateFlow()

    private val _locationNodes = MutableStateFlow<List<LocationNode>>(RadioRepository.getNodesByCountry("Alg\u00e9rie"))
    val locationNodes: StateFlow<List<LocationNode>> = _locationNodes.asStateFlow()

    /**
     * Flattens the stations of every node in node order, so the first station is the first node's
     * first station when that node has any.
     */
    private val _stations = MutableStateFlow<List<RadioStation>>(
        RadioRepository.getNodesByCountry("Alg\u00e9rie").flatMap { it.stations }
    )
    val stations: StateFlow<List<RadioStation>> = _stations.asStateFlow()

    private val _selectedNode = MutableStateFlow<LocationNode?>(RadioRepository.getNodesByCountry("Alg\u00e9rie").firstOrNull())
    val selectedNode: StateFlow<LocationNode?> = _selectedNode.asStateFlow()

    /**
     * Reads _stations.value, so it must be declared after _stations. It is null when the default
     * country has no stations.
     */
    private val _currentStation = MutableStateFlow<RadioStation?>(_stations.value.firstOrNull())
    val currentStation: StateFlow<RadioStation?> = _currentStation.asStateFlow()

    // Map camera target
    private val _mapTargetLat = MutableStateFlow(_selectedNode.value?.lat ?: 36.7538)
    val mapTargetLat: StateFlow<Double> = _mapTargetLat.asStateFlow()

    private val _mapTargetLng = MutableStateFlow(_selectedNode.value?.lng ?: 3.0588)
    val mapTargetLng: StateFlow<Double> = _mapTargetLng.asStateFlow()

    /**
     * Zoom starts at 5. Selecting a country sets it back to 5, while selecting a node or station
     * sets it to 7.
     */
    private val _mapTargetZoom = MutableStateFlow(5.0f)
    val mapTargetZoom: StateFlow<Float> = _mapTargetZoom.asStateFlow()

    fun selectCountry(country: String?) {
        val targetCountry = country ?: "Alg\u00e9rie"
        _selectedCountry.value = targetCountry
        
        val nodes = RadioRepository.getNodesByCountry(targetCountry)
        _locationNodes.value = nodes
        
        val allStations = nodes.flatMap { it.stations }
        _stations.value = allStations
        
        // Auto-switch map coordinates and station
        val firstStation = allStations.firstOrNull()
        // If the country has no stations, the current station, camera and zoom keep their previous
        // values.
        if (firstStation != null) {
            _currentStation.value = firstStation
            // The camera moves only when both coordinates are non-zero. Otherwise the previous
            // target stays, but the zoom is still reset.
            if (firstStation.lat != 0.0 && firstStation.lng != 0.0) {
                _mapTargetLat.value = firstStation.lat
                _mapTargetLng.value = firstStation.lng
            }
            _mapTargetZoom.value = 5.0f
        }
        
        // Reset selected node to first node of this country
        val firstNode = nodes.firstOrNull()
        // An empty node list leaves the previous node selected.
        if (firstNode != null) {
            _selectedNode.value = firstNode
        }
    }

    fun selectLocationNode(node: LocationNode?) {
        if (node == null) return
        _selectedNode.value = node
        // The country follows the node, but locationNodes and stations are not reloaded here.
        _selectedCountry.value = node.country
        
        if (node.lat != 0.0 && node.lng != 0.0) {
            _mapTargetLat.value = node.lat
            _mapTargetLng.value = node.lng
        }
        _mapTargetZoom.value = 7.0f
        
        // Select first station inside this node
        val firstStation = node.stations.firstOrNull()
        if (firstStation != null) {
            _currentStation.value = firstStation
        }
    }

    fun selectStation(station: RadioStation?) {
        if (station == null) return
        _currentStation.value = station
        
        if (station.lat != 0.0 && station.lng != 0.0) {
            _mapTargetLat.value = station.lat
            _mapTargetLng.value = station.lng
        }
        _mapTargetZoom.value = 7.0f
        
        // Find parent node to keep selection sync
        val nodes = RadioRepository.locationNodes
        // Searches every node in the repository, not only the current country. A node matches if
        // it lists the same station id or lies within 0.01 degrees on both axes; for example, a
        // station at 36.75, 3.06 and a node at 36.755, 3.058 differ by 0.005 and 0.002, so they
        // match. The first match in list order wins.
        val parentNode = nodes.find { n -> n.stations.any { st -> st.id == station.id } || (Math.abs(n.lat - station.lat) < 0.01 && Math.abs(n.lng - station.lng) < 0.01) }
        // With no match, the node and country stay as they were.
        if (parentNode != null) {
            _selectedNode.value = parentNode
            _selectedCountry.value = parentNode.country
        }
    }

    fun zoomIn() {
        val target = _mapTargetZoom.value
        // Starting from 7, the zoom steps to 8.5, 10, 11.5 and 13, then 14.5 is capped to 14.
        _mapTargetZoom.value = (target + 1.5f).coerceAtMost(14.0f)
    }

    fun zoomOut() {
        val target = _mapTargetZoom.value
        // Starting from 5, the zoom steps to 3.5 and 2.0, then 0.5 is clamped to 1.5.
        _mapTargetZoom.value = (target - 1.5f).coerceAtLeast(1.5f)
    }

    fun resetMap() {
        // Runs the same path as a country selection, so the station, node, camera and zoom 5 all
        // return to the default country's first entries.
        selectCountry("Alg\u00e9rie")
    }
}
