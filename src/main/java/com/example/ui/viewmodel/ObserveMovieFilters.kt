/*
 * Keeps _filteredMovies in step with the movie data, the selected movie category and the debounced
 * query, suspending until the coroutine is cancelled or the sources complete.
 */
package com.example.ui.viewmodel

import com.example.data.model.Movie
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

suspend fun MainViewModel.observeMovieFilters(
    movieDataFlow: Flow<MainViewModel.MovieDataBundle>,
    debouncedMovieQuery: Flow<String>
) {
        // combine refilters whenever any source emits, once each source has emitted at least once.
        val movieTabFiltersFlow: Flow<List<Movie>> = combine(
            movieDataFlow,
            _selectedMovieCategoryId,
            debouncedMovieQuery
        ) { data, catId, query ->
            filterMoviesInternal(data.movies, data.categories, data.favorites, data.continueWatching, catId, query)
        }
        movieTabFiltersFlow.collect { filtered -> _filteredMovies.value = filtered }
}
