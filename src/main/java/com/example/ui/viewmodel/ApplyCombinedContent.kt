/*
 * Passes categories, live channels, movies and series to the view model's applyLoadedContent in
 * one call, without changing them.
 */
package com.example.ui.viewmodel

import com.example.data.model.Category
import com.example.data.model.LiveChannel
import com.example.data.model.Movie
import com.example.data.model.Series

suspend fun applyCombinedContent(viewModel: MainViewModel, combinedCats: List<Category>, liveStreams: List<LiveChannel>, sortedMovies: List<Movie>, sortedSeries: List<Series>) {
    viewModel.applyLoadedContent(combinedCats, liveStreams, sortedMovies, sortedSeries)
}
