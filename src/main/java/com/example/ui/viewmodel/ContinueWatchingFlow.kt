/*
 * Wraps an upstream flow of continue-watching lists so that every collector gets each list through
 * ContinueWatchingFilterCollector, deduplicated and then sorted newest first.
 */
package com.example.ui.viewmodel

import com.example.data.database.ContinueWatching
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ContinueWatchingFlow(
    private val upstream: Flow<List<ContinueWatching>>
) : Flow<List<ContinueWatching>> {
    override suspend fun collect(collector: FlowCollector<List<ContinueWatching>>) {
        upstream.collect(ContinueWatchingFilterCollector(collector))
    }
}
