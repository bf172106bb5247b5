/*
 * Sorts series by the index of their first matching resume entry. The entry matches on its
 * seriesTitle, or on its title when seriesTitle is null, compared case-insensitively, or on an
 * equal stream URL.
 */
package com.example.ui.viewmodel

import com.example.data.database.ContinueWatching
import com.example.data.model.Series

class FilterSeriesResumeComparator(private val resumeItems: List<ContinueWatching>) : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int {
        // A series with no match gets 9999, so a series matched at index 1 sorts ahead of it.
        val aIdx = resumeItems.indexOfFirst { (it.seriesTitle ?: it.title).equals(a.title, ignoreCase = true) || it.streamUrl == a.stream_url }.let { if (it >= 0) it else 9999 }
        val bIdx = resumeItems.indexOfFirst { (it.seriesTitle ?: it.title).equals(b.title, ignoreCase = true) || it.streamUrl == b.stream_url }.let { if (it >= 0) it else 9999 }
        return compareValues(aIdx, bIdx)
    }
}
