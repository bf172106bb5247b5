/*
 * Holds one story episode with its audio link; the speaker property has a fixed default.
 */
package com.example.data.model

data class ProphetStory(
    val id: Int,
    val episodeNumber: String,
    val title: String,
    val speaker: String = "د. طارق السويدان",
    val description: String,
    val audioUrl: String
)
