/*
 * Pairs a list of seasons with episode lists grouped under string keys.
 */
package com.example.data.network

data class SeriesInfo(
    val seasons: List<Season>,
    val episodes: Map<String, List<Episode>>
)
