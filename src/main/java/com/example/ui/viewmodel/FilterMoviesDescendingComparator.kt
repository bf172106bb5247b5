/*
 * Orders continue-watching entries newest first by lastWatchedTime.
 */
package com.example.ui.viewmodel

import com.example.data.database.ContinueWatching

class FilterMoviesDescendingComparator : Comparator<ContinueWatching> {
    override fun compare(a: ContinueWatching, b: ContinueWatching): Int {
        // Passing b before a reverses the natural order, so 200 comes before 100.
        return compareValues(b.lastWatchedTime, a.lastWatchedTime)
    }
}
