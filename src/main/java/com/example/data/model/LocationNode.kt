/*
 * Holds one mapped place with its coordinates, country details and radio stations.
 */
package com.example.data.model

/**
 * When left out, type is "City", stations is empty and flag is null.
 */
data class LocationNode(
    val id: String,
    val name: String,
    val country: String,
    val countryCode: String,
    val lat: Double,
    val lng: Double,
    val type: String = "City",
    val stations: List<RadioStation> = emptyList(),
    val flag: String? = null
)
