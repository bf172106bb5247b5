/*
 * Stores one live channel per Room row, keyed by id.
 */
package com.example.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No foreign key is declared, so categoryId is plain text.
 */
@Entity(tableName = "cached_live_channels")
data class CachedLiveChannel(
    @PrimaryKey val id: String,
    val number: String,
    val name: String,
    val categoryId: String,
    val logoUrl: String? = null,
    val streamUrl: String? = null
)
