/*
 * Both functions make the same ContentGateway series call, and only the internal one declares its
 * List<Series> return type.
 */
package com.example.ui.viewmodel

import com.example.data.model.Series
import com.example.data.network.ContentGateway

internal suspend fun loadSeriesStreams(user: String, pass: String): List<Series> =
    ContentGateway.fetchSeriesStreams(user, pass)

suspend fun MainViewModel.loadSeriesStreams(user: String, pass: String) =
    ContentGateway.fetchSeriesStreams(user, pass)
