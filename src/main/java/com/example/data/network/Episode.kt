/*
 * Holds one episode's id, number, title, container extension, and nullable info and stream URL.
 */
package com.example.data.network

data class Episode(
    val id: String,
    val episodeNum: Int,
    val title: String,
    val containerExtension: String,
    val info: EpisodeInfo?,
    val streamUrl: String?
)
