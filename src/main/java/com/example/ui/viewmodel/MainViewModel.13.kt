package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.R
import com.example.data.model.sortCategoriesSmart
import com.example.data.model.sortMoviesBy2026Priority
import com.example.data.model.sortSeriesBy2026Priority
import com.example.data.repository.MainServerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "MainViewModel"
    private val app = application as MainServerApplication
    private val mainServerRepository: MainServerRepository = app.repository

    private val _savedUser = MutableStateFlow<String?>(null)

    // Manual background content updater state
    private val _manualUpdateState = MutableStateFlow<ManualUpdateState>(ManualUpdateState.Idle)

    private val _isManualUpdating = MutableStateFlow(false)

    fun performManualContentUpdate() {
        // Ignores the call while an earlier run is still marked as updating, so only one refresh
        // writes the cache at a time.
        if (_isManualUpdating.value) return
        
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _isManualUpdating.value = true
                _manualUpdateState.value = ManualUpdateState.InProgress(5, "Connecting to server...")
                // Prefers the in-memory user over the stored one. If neither exists, the empty
                // string fails the blank check below.
                val username = _savedUser.value ?: mainServerRepository.getSavedUsername() ?: ""
                val rawPassword = mainServerRepository.getSavedPassword() ?: ""
                // Fallback password used when none is saved
                val password = rawPassword.ifBlank { "PLACEHOLDER_PASSWORD" }
                
                if (username.isBlank()) {
                    _manualUpdateState.value = ManualUpdateState.Error("No active user session")
                    _isManualUpdating.value = false
                    return@launch
                }

                // Fetch all categories
                _manualUpdateState.value = ManualUpdateState.InProgress(15, "Fetching categories...")
                // The three category requests run at the same time. A failure in any of them is
                // rethrown at its await and handled by the catch blocks below.
                val catLiveDef = async { loadLiveCategories(username, password) }
                val catVodDef = async { loadVodCategories(username, password) }
                val catSeriesDef = async { loadSeriesCategories(username, password) }
                
                val rawLiveCats = catLiveDef.await()
                val rawVodCats = catVodDef.await()
                val rawSeriesCats = catSeriesDef.await()

                // Only movie and series categories are re-sorted; live categories keep the order
                // the server sent. The combined list is always live, then movies, then series.
                val sortedVodCats = sortCategoriesSmart(rawVodCats)
                val sortedSeriesCats = sortCategoriesSmart(rawSeriesCats)
                val allGeneralizedCategories = rawLiveCats + sortedVodCats + sortedSeriesCats

                // Fetch live channels
                _manualUpdateState.value = ManualUpdateState.InProgress(35, "Fetching live channels...")
                // This is awaited immediately, so live channels finish loading before the movie
                // and series requests start.
                val liveChannelsDef = async { loadLiveStreams(username, password) }
                val freshLiveChannels = liveChannelsDef.await()

                // Fetch Movies & Series
                _manualUpdateState.value = ManualUpdateState.InProgress(55, "Fetching movies & series...")
                val freshVodDef = async { loadVodStreams(username, password) }
                val freshSeriesDef = async { loadSeriesStreams(username, password) }
                val freshVods = freshVodDef.await()
                val freshSeries = freshSeriesDef.await()

                // Sort & organize
                _manualUpdateState.value = ManualUpdateState.InProgress(75, "Sorting & organizing content...")
                val freshSortedVods = sortMoviesBy2026Priority(freshVods)
                val freshSortedSeries = sortSeriesBy2026Priority(freshSeries)

                // Save to local database explicitly
                _manualUpdateState.value = ManualUpdateState.InProgress(88, "Saving to local database...")
                // The cache is written before the in-memory state changes, so if saving throws,
                // the UI keeps showing the previous content.
                mainServerRepository.saveCachedContent(
                    allGeneralizedCategories,
                    freshLiveChannels,
                    freshSortedVods,
                    freshSortedSeries
                )

                // Update in-memory UI state variables explicitly on Main thread
                withContext(Dispatchers.Main) {
                    storeManualContent(
                        allGeneralizedCategories,
                        freshLiveChannels,
                        freshSortedVods,
                        freshSortedSeries
                    )
                }

                // Finish
                _manualUpdateState.value = ManualUpdateState.InProgress(100, "Finalizing...")
                // Holds the 100% state for 400 ms so it stays visible before switching back to
                // Idle.
                kotlinx.coroutines.delay(400)
                _manualUpdateState.value = ManualUpdateState.Idle
            } catch (e: com.example.data.network.SubscriptionExpiredException) {
                Log.e(TAG, "Subscription expired during manual update: ${e.message}")
                _manualUpdateState.value = ManualUpdateState.Error("Session expired")
                // Only an expired subscription forces a logout. Any other failure just reports an
                // error and keeps the session.
                forceLogoutDueToExpiration(R.string.error_expired)
            } catch (e: Exception) {
                Log.e(TAG, "Manual update failed", e)
                _manualUpdateState.value = ManualUpdateState.Error(e.localizedMessage ?: "Erreur de mise à jour")
            } finally {
                // Runs on every exit path, including the early blank-user return.
                _isManualUpdating.value = false
            }
        }
    }

}
