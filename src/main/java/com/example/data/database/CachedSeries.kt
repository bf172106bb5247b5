/*
 * Stores one series per Room row, keyed by id, with CachedMovie's column names plus series_id.
 */
package com.example.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * series_id and stream_id are nullable but default to an empty string and 0, not null.
 */
@Entity(tableName = "cached_series")
data class CachedSeries(
    @PrimaryKey val id: String,
    val series_id: String? = "",
    val stream_id: Int? = 0,
    val title: String = "",
    val poster: String? = null,
    val description: String? = null,
    val category_id: String = "",
    val rating: String? = null,
    val stream_url: String? = null,
    val source_id: String? = null,
    val section: String = "series",
    val year: Int? = null
)
