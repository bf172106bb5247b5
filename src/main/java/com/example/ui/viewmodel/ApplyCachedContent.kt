/*
 * Pushes cached categories, live channels, movies and series into the view model through
 * applyLoadedContent.
 */
package com.example.ui.viewmodel

import com.example.data.repository.MainServerRepository

fun MainViewModel.applyCachedContent(cachedData: MainServerRepository.CachedContentResult) {
    applyLoadedContent(cachedData.categories, cachedData.liveChannels, cachedData.movies, cachedData.series)
    routeStartupToHome()
}

/**
 * Unlike the extension above, this variant does not call routeStartupToHome.
 */
suspend fun applyCachedContent(viewModel: MainViewModel, cached: MainServerRepository.CachedContentResult) {
    viewModel.applyLoadedContent(cached.categories, cached.liveChannels, cached.movies, cached.series)
}
