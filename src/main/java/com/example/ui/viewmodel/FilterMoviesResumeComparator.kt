/*
 * Sorts movies by the position of their first matching entry in the resume list. A match is a
 * case-insensitive equal title or an equal stream URL.
 */
package com.example.ui.viewmodel

import com.example.data.database.ContinueWatching
import com.example.data.model.Movie

class FilterMoviesResumeComparator(private val resumeItems: List<ContinueWatching>) : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int {
        // A movie with no match gets 9999, so a movie matched at index 2 sorts before any
        // unmatched one.
        val aIdx = resumeItems.indexOfFirst { it.title.equals(a.title, ignoreCase = true) || it.streamUrl == a.stream_url }.let { if (it >= 0) it else 9999 }
        val bIdx = resumeItems.indexOfFirst { it.title.equals(b.title, ignoreCase = true) || it.streamUrl == b.stream_url }.let { if (it >= 0) it else 9999 }
        return compareValues(aIdx, bIdx)
    }
}
