/*
 * Extra episode details (image, duration, rating), any of which may be null.
 */
package com.example.data.network

data class EpisodeInfo(
    val movieImage: String?,
    val duration: String?,
    val rating: String?
)
