/*
 * Describes one season by its number, display name and episode count.
 */
package com.example.data.network

data class Season(
    val seasonNumber: Int,
    val name: String,
    val episodeCount: Int
)
