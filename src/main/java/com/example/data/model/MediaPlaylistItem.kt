/*
 * Holds one playable media entry with its link, poster and descriptive labels.
 */
package com.example.data.model

/**
 * Every field has a default, so it can be built with no arguments; type starts as "mp3".
 */
data class MediaPlaylistItem(
    val id: String = "",
    val title: String = "",
    val description: String = "",
    val url: String = "",
    val type: String = "mp3",
    val posterUrl: String = "",
    val category: String = "",
    val duration: String = "",
    val ageGroup: String = ""
)
