package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.sortCategoriesSmart
import com.example.data.model.sortMoviesBy2026Priority
import com.example.data.model.sortSeriesBy2026Priority
import com.example.data.network.ContentGateway
import com.example.data.repository.MainServerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = MainViewModel::class.java.simpleName

    private val mainServerRepository = MainServerRepository(application)
    private val _savedUser = MutableStateFlow<String?>(mainServerRepository.getSavedUsername())
    private val _isAutoUpdating = MutableStateFlow(false)
    private val _autoUpdateProgress = MutableStateFlow(0)

    fun performFirstLoginSync() {
        // Skips when a sync is already running or has finished once, so each install syncs only
        // once unless the done flag is cleared.
        if (_isAutoUpdating.value || mainServerRepository.isFirstLoginSyncDone()) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var user = _savedUser.value ?: mainServerRepository.getSavedUsername() ?: ""
                var pass = mainServerRepository.getSavedPassword() ?: ""
                // Fall back to a default password when none is saved
                if (pass.isBlank()) pass = "DEFAULT_PASSWORD_PLACEHOLDER"

                // Returns before the busy flag or done flag is set, so a later call tries again
                // once a username is saved.
                if (user.isBlank()) {
                    return@launch
                }

                // Progress steps run 5, 15, 35, 55, 75, 88, then 100.
                _isAutoUpdating.value = true
                _autoUpdateProgress.value = 5

                _autoUpdateProgress.value = 15

                val liveFetchResult = ContentGateway.fetchLiveCategoriesWithExcluded(user, pass)
                val liveCats = liveFetchResult.categories
                val excludedCatIds = liveFetchResult.excludedCategoryIds

                // Movie and series category fetches run in parallel, after the live fetch has
                // finished.
                val vodCatsDef = async { ContentGateway.fetchVodCategories(user, pass) }
                val seriesCatsDef = async { ContentGateway.fetchSeriesCategories(user, pass) }
                val vodCats = sortCategoriesSmart(vodCatsDef.await())
                val seriesCats = sortCategoriesSmart(seriesCatsDef.await())

                val combinedCats = liveCats + vodCats + seriesCats
                _autoUpdateProgress.value = 35

                val rawLiveStreams = ContentGateway.fetchLiveStreams(user, pass)
                // Drop live channels that belong to excluded categories
                val liveStreams = if (excludedCatIds.isNotEmpty()) {
                    rawLiveStreams.filter { !excludedCatIds.contains(it.categoryId) }
                } else {
                    rawLiveStreams
                }
                _autoUpdateProgress.value = 55

                val vodStreamsDef = async { ContentGateway.fetchVodStreams(user, pass) }
                val seriesStreamsDef = async { ContentGateway.fetchSeriesStreams(user, pass) }
                val vodStreams = vodStreamsDef.await()
                val seriesStreams = seriesStreamsDef.await()
                _autoUpdateProgress.value = 75

                val sortedMovies = sortMoviesBy2026Priority(vodStreams)
                val sortedSeries = sortSeriesBy2026Priority(seriesStreams)
                _autoUpdateProgress.value = 88

                mainServerRepository.saveCachedContent(combinedCats, liveStreams, sortedMovies, sortedSeries)

                // The result is applied on the main thread.
                withContext(Dispatchers.Main) {
                    applyFirstLoginSyncResult(combinedCats, liveStreams, sortedMovies, sortedSeries)
                }

                _autoUpdateProgress.value = 100
                // Set only after the cache is saved and the result applied.
                mainServerRepository.setFirstLoginSyncDone(true)
                // Holds progress at 100 for 400 ms before the busy flag clears.
                delay(400)
                _isAutoUpdating.value = false
            } catch (e: Exception) {
                Log.w(TAG, "First login sync notice: ${e.message}")
                _autoUpdateProgress.value = 100
                // A failed sync is also marked done, so it is not retried on later starts.
                mainServerRepository.setFirstLoginSyncDone(true)
                delay(400)
                _isAutoUpdating.value = false
            } finally {
                // Clears the busy flag on every exit, including cancellation.
                _isAutoUpdating.value = false
            }
        }
    }

    fun performColdStartAutoUpdate() {
        if (!isFirstLoginSyncDone()) {
            performFirstLoginSync()
        }
    }
}
