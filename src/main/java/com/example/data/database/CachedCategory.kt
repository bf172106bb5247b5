/*
 * Stores one category per Room row, keyed by id; source_id is optional.
 */
package com.example.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_categories")
data class CachedCategory(
    @PrimaryKey val id: String,
    val name: String,
    val type: String,
    val source_id: String? = null
)
