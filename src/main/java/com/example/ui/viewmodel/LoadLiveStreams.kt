/*
 * Both functions forward live-stream loading to ContentGateway and differ only in whether category
 * IDs to exclude are passed.
 */
package com.example.ui.viewmodel

import com.example.data.model.LiveChannel
import com.example.data.network.ContentGateway

internal suspend fun loadLiveStreams(
    user: String,
    pass: String,
    excludedCatIds: Set<String>
): List<LiveChannel> = ContentGateway.fetchLiveStreams(user, pass, excludedCatIds)

/**
 * Passes no exclusion set, unlike the internal function above.
 */
suspend fun MainViewModel.loadLiveStreams(user: String, pass: String) =
    ContentGateway.fetchLiveStreams(user, pass)
