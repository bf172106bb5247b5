/*
 * Stores one movie per Room row, keyed by the string id, not stream_id.
 */
package com.example.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every field but id has a default, so a row can be built from id alone.
 */
@Entity(tableName = "cached_movies")
data class CachedMovie(
    @PrimaryKey val id: String,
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
