/*
 * Packs movies, categories, favorites and continue-watching entries into one
 * MainViewModel.MovieDataBundle without filtering them.
 */
package com.example.ui.viewmodel

import com.example.data.database.ContinueWatching
import com.example.data.database.Favorite
import com.example.data.model.Category
import com.example.data.model.Movie

/**
 * Arguments go to the constructor by position, so reordering the bundle's fields needs matching
 * changes here.
 */
suspend fun MainViewModel.buildMovieDataBundle(
    movies: List<Movie>,
    categories: List<Category>,
    favorites: List<Favorite>,
    continueWatching: List<ContinueWatching>
) = MainViewModel.MovieDataBundle(
    movies,
    categories,
    favorites,
    continueWatching
)
