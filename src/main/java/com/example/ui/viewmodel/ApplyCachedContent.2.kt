package com.example.ui.viewmodel

import com.example.data.repository.MainServerRepository

suspend fun applyCachedContent(viewModel: MainViewModel, cached: MainServerRepository.CachedContentResult) {
    // Cached results go through the same path as freshly loaded content.
    viewModel.applyLoadedContent(cached.categories, cached.liveChannels, cached.movies, cached.series)
}
