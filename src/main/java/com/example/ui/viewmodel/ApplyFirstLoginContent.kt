/*
 * Passes the first-login lists straight to applyLoadedContent and adds no logic of its own.
 */
package com.example.ui.viewmodel

import com.example.data.model.Category
import com.example.data.model.LiveChannel
import com.example.data.model.Movie
import com.example.data.model.Series

/**
 * Arguments keep their order, and the caller gets applyLoadedContent's result.
 */
suspend fun MainViewModel.applyFirstLoginContent(
    combinedCats: List<Category>,
    liveStreams: List<LiveChannel>,
    sortedMovies: List<Movie>,
    sortedSeries: List<Series>
) = applyLoadedContent(combinedCats, liveStreams, sortedMovies, sortedSeries)
