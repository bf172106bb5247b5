/*
 * Packs series, categories, favorites and continue-watching entries into one
 * MainViewModel.SeriesDataBundle, passed positionally in that order to its constructor.
 */
package com.example.ui.viewmodel

import com.example.data.database.ContinueWatching
import com.example.data.database.Favorite
import com.example.data.model.Category
import com.example.data.model.Series

fun MainViewModel.seriesDataBundle(
    series: List<Series>,
    categories: List<Category>,
    favorites: List<Favorite>,
    watching: List<ContinueWatching>
): MainViewModel.SeriesDataBundle = MainViewModel.SeriesDataBundle(series, categories, favorites, watching)
