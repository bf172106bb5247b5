/*
 * Both functions make the same ContentGateway VOD call, and only the internal one declares its
 * List<Movie> return type.
 */
package com.example.ui.viewmodel

import com.example.data.model.Movie
import com.example.data.network.ContentGateway

internal suspend fun loadVodStreams(user: String, pass: String): List<Movie> =
    ContentGateway.fetchVodStreams(user, pass)

suspend fun MainViewModel.loadVodStreams(user: String, pass: String) =
    ContentGateway.fetchVodStreams(user, pass)
