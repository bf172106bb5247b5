package com.example.ui.viewmodel

import com.example.data.database.ContinueWatching
import kotlinx.coroutines.flow.FlowCollector

/**
 * Deduplicates each emitted list, then orders it newest first before passing it on.
 */
internal class ContinueWatchingFilterCollector(
    private val downstream: FlowCollector<List<ContinueWatching>>
) : FlowCollector<List<ContinueWatching>> {
    override suspend fun emit(value: List<ContinueWatching>) {
        val seenKeys = mutableSetOf<String>()
        // Keep the first entry per id, or per normalized title when the id is blank
        val uniqueItems = value.filter { item ->
            val key = item.id.ifBlank { item.title.trim().lowercase() }
            // add returns false for a key already seen, so only the first occurrence in upstream
            // order is kept.
            seenKeys.add(key)
        }
        // Sorting happens after deduplication, so the survivor is the earliest listed, not the
        // newest.
        val sorted = uniqueItems.sortedByDescending { it.lastWatchedTime }
        downstream.emit(sorted)
    }
}
