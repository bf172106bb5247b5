/*
 * Saves a continue-watching entry for a stream through mainServerRepository, and logs rather than
 * throws if the save fails.
 */
package com.example.ui.viewmodel

import android.util.Log
import com.example.data.database.ContinueWatching

/**
 * uniqueId becomes the entry id, and currentPos and duration are stored as progressMs and
 * durationMs.
 */
suspend fun MainViewModel.writeWatchProgress(
    uniqueId: String,
    streamUrl: String,
    title: String,
    poster: String?,
    currentPos: Long,
    duration: Long,
    type: String,
    seriesTitle: String?,
    seasonNumber: Int,
    episodeNumber: Int
) {
    // Any Exception from the save is caught here and only its message is logged, so the caller
    // carries on with no sign that progress was lost.
    try {
        // lastWatchedTime is stamped with the current time rather than a caller value, and poster is
        // stored as posterUrl.
        mainServerRepository.saveContinueWatching(
            ContinueWatching(
                id = uniqueId,
                streamUrl = streamUrl,
                title = title,
                posterUrl = poster,
                progressMs = currentPos,
                durationMs = duration,
                lastWatchedTime = System.currentTimeMillis(),
                type = type,
                seriesTitle = seriesTitle,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber
            )
        )
    } catch (e: Exception) {
        Log.e(TAG, "Error saving watch progress to Room DB on IO: ${e.message}")
    }
}
