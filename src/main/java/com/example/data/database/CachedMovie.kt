package com.example.data.database

/**
 * Omitted fields become 0, "" or null, and section defaults to "movies".
 */
data class CachedMovie(
    val id: String,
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
