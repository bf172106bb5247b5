/*
 * Holds one radio station's stream details; any field left out takes a fixed default, including a
 * preset city and coordinates.
 */
package com.example.data.model

data class RadioStation(
    val id: String,
    val name: String,
    val streamUrl: String,
    val logo: String? = null,
    val genre: String? = "Généraliste",
    val frequency: String? = null,
    val bitrate: String? = "128 kbps",
    val country: String = "Algérie",
    val city: String = "Alger",
    val lat: Double = 36.7538,
    val lng: Double = 3.0588
)
