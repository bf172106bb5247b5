/*
 * Room entity for the favorites table; title is the primary key, so each title is stored at most
 * once.
 */
package com.example.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorites")
data class Favorite(
    @PrimaryKey val title: String,
    val type: String,
    val imageUrl: String?,
    val rating: String?,
    val year: String?,
    val description: String?,
    val streamUrl: String? = null
)
