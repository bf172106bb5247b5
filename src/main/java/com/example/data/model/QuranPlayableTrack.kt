/*
 * Holds one playable audio track: its id, display title, subtitle, tag and audio URL.
 */
package com.example.data.model

data class QuranPlayableTrack(
    val id: String,
    val title: String,
    val subtitle: String,
    val tag: String,
    val audioUrl: String
)
