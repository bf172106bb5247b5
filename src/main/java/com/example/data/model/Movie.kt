/*
 * Holds one movie entry read from JSON. Every property has a default, so Moshi's generated adapter
 * can build it from partial objects.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Movie(
    val id: String = "",
    val stream_id: Int = 0,
    val title: String = "",
    val poster: String? = null,
    val description: String? = null,
    val category_id: String = "",
    val rating: String? = null,
    val stream_url: String? = null,
    val source_id: String? = null,
    val section: String = "movies",
    val year: Int? = null
)
