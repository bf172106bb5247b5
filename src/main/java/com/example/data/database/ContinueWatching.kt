package com.example.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entity representing a media item that the user is currently watching.
 * Saves playback position and duration.
 */
@Entity(tableName = "continue_watching")
data class ContinueWatching(
    @PrimaryKey val id: String,
    val streamUrl: String,
    val title: String,
    val posterUrl: String?,
    val progressMs: Long,
    val durationMs: Long,
    val lastWatchedTime: Long,
    val type: String,
    val seriesTitle: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val m3uTitle: String? = null
)
