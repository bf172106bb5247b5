/*
 * Loads live, VOD and series categories and streams in parallel with the given credentials, sorts
 * and merges them, applies them to the view model on the main thread, then caches them through the
 * repository and marks first-login sync done. Live streams wait on the live-category result, whose
 * excluded category ids both feed that load and filter its output.
 */
package com.example.ui.viewmodel

import android.util.Log
import com.example.data.model.sortCategoriesSmart
import com.example.data.model.sortMoviesBy2026Priority
import com.example.data.model.sortSeriesBy2026Priority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.fetchM3uContent(
    viewModel: MainViewModel,
    user: String,
    pass: String
): Int {
    // The five loads start at once as children of the receiver scope; only live streams are held
    // back, since they need the excluded ids.
    val liveCatsDef = async { loadLiveCats(user, pass) }
    val vodCatsDef = async { viewModel.loadVodCategories(user, pass) }
    val seriesCatsDef = async { viewModel.loadSeriesCategories(user, pass) }
    val vodStreamsDef = async { viewModel.loadVodStreams(user, pass) }
    val seriesStreamsDef = async { viewModel.loadSeriesStreams(user, pass) }

    val liveCatsResult = liveCatsDef.await()
    val liveCats = liveCatsResult.categories
    val excludedCatIds = liveCatsResult.excludedCategoryIds

    val liveStreamsDef = async { loadLiveStreams(user, pass, excludedCatIds) }

    val vodCats = sortCategoriesSmart(vodCatsDef.await())
    val seriesCats = sortCategoriesSmart(seriesCatsDef.await())

    val rawLiveStreams = liveStreamsDef.await()
    // Drop any channel whose categoryId is blacklisted.
    val liveStreams = if (excludedCatIds.isNotEmpty()) {
        rawLiveStreams.filter { it.categoryId !in excludedCatIds }
    } else {
        rawLiveStreams
    }

    val vodStreams = vodStreamsDef.await()
    val seriesStreams = seriesStreamsDef.await()

    val sortedMovies = sortMoviesBy2026Priority(vodStreams)
    val sortedSeries = sortSeriesBy2026Priority(seriesStreams)

    val allCategories = liveCats + vodCats + seriesCats

    // The UI state is updated before the cache write starts, so the screen does not wait for the
    // data to be saved.
    withContext(Dispatchers.Main) {
        applyCombinedContent(viewModel, allCategories, liveStreams, sortedMovies, sortedSeries)
    }

    // Persist to Room
    viewModel.mainServerRepository.saveCachedContent(allCategories, liveStreams, sortedMovies, sortedSeries)

    // Flag first-login sync complete
    viewModel.mainServerRepository.setFirstLoginSyncDone(true)

    // Returns the Int from Log.d, not a count of the loaded items.
    return Log.d(viewModel.TAG, "Content loaded from network & persisted to Room: ${liveStreams.size} live, ${sortedMovies.size} movies, ${sortedSeries.size} series (Excluded ${excludedCatIds.size} blacklisted live categories)")
}
