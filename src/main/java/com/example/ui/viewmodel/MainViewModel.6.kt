package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.R
import com.example.data.model.Category
import com.example.data.model.LiveChannel
import com.example.data.model.Movie
import com.example.data.network.ContentGateway
import com.example.data.network.SubscriptionExpiredException
import com.example.data.repository.MainServerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "MainViewModel"

    private val mainServerRepository = MainServerRepository()

    private val _savedUser = MutableStateFlow<String?>(null)

    private val _movies = MutableStateFlow<List<Movie>>(emptyList())

    private val _liveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())

    private val _liveChannelsByCategory = MutableStateFlow<Map<String, List<LiveChannel>>>(emptyMap())
    private val _allCategories = MutableStateFlow<List<Category>>(emptyList())
    private val _categoriesMap = MutableStateFlow<Map<String, String>>(emptyMap()) // categoryId -> categoryName
    private val _isM3uLoading = MutableStateFlow(false)
    private val _m3uError = MutableStateFlow<String?>(null)

    private var isLoadingContent = false

    private var _cachedLiveCats = emptyList<Category>()

    /**
     * Removes live categories that ContentGateway now excludes from the in-memory lists, and drops
     * their channels, without reloading anything.
     */
    internal fun applyDynamicFilterUpdate() {
        val currentCats = _allCategories.value
        // With no categories loaded there is nothing to match channels against, so the channel
        // lists stay as they are.
        if (currentCats.isEmpty()) return

        // Filter out excluded live categories dynamically
        val excludedCats = currentCats.filter { it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name) }
        // A channel's categoryId may use any of these three forms, so each is collected. For
        // example, id "live_12" adds "live_12" and "12", plus its remote id.
        val excludedCatIds = excludedCats.flatMap { listOf(it.id, it.id.removePrefix("live_"), it.remote_category_id) }.toSet()

        val filteredCats = currentCats.filter {
            !(it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name))
        }

        // 1. Update categories map
        _allCategories.value = filteredCats
        val newCategoriesMap = mutableMapOf<String, String>()
        filteredCats.forEach { cat ->
            newCategoriesMap[cat.id] = cat.name
            // A blank remote id is not added, so the blank key is never mapped to a name.
            if (cat.remote_category_id.isNotBlank()) {
                newCategoriesMap[cat.remote_category_id] = cat.name
            }
        }
        _categoriesMap.value = newCategoriesMap

        // 2. Update live categories and channels
        val liveCats = filteredCats.filter { it.type == "live" }
        _cachedLiveCats = liveCats

        // Filter channels in memory directly
        val currentRawLiveStreams = _liveChannels.value
        val filteredLiveStreams = if (excludedCatIds.isNotEmpty()) {
            currentRawLiveStreams.filter { !excludedCatIds.contains(it.categoryId) }
        } else {
            currentRawLiveStreams
        }

        val groupedMap = filteredLiveStreams.groupBy { it.categoryId }
        _liveChannelsByCategory.value = groupedMap
        // This replaces the full list, so channels removed here are not available to later calls
        // until content is loaded again.
        _liveChannels.value = filteredLiveStreams

        rebuildLiveGroups()
        updateFilteredLiveChannelsInternal()

        Log.i(TAG, "Dynamic filter applied to in-memory UI state: ${liveCats.size} active live categories, ${filteredLiveStreams.size} live channels")
    }

    /**
     * Loads the M3U content, restoring it from the local cache when possible or fetching it from the network.
     * Returns early when content is already in memory and no refresh is forced.
     */
    fun loadM3uContent(forceRefresh: Boolean = false, showLoadingIndicator: Boolean = true) {
        // If we already have items in memory and we are NOT forcing a refresh, just return!
        if (!forceRefresh && _liveChannels.value.isNotEmpty() && _movies.value.isNotEmpty()) {
            Log.d(TAG, "Content already present in memory (${_liveChannels.value.size} live, ${_movies.value.size} movies). Skipping redundant fetch.")
            return
        }

        // A forced refresh ignores this guard and starts even while another load is running.
        if (isLoadingContent && !forceRefresh) return

        viewModelScope.launch(Dispatchers.IO) {
            isLoadingContent = true
            if (showLoadingIndicator) {
                _isM3uLoading.value = true
            }
            _m3uError.value = null
            try {
                // The cache is read only when no refresh is forced. A cache holding no channels
                // and no movies falls through to the network.
                if (!forceRefresh && mainServerRepository.hasCachedContent()) {
                    Log.d(TAG, "Restoring content from local Room Database Cache...")
                    val cachedData = mainServerRepository.loadCachedContent()
                    if (cachedData.liveChannels.isNotEmpty() || cachedData.movies.isNotEmpty()) {
                        withContext(Dispatchers.Main) {
                            applyCachedContent(cachedData)
                        }
                        // Leaving here still runs the finally block, which clears the loading
                        // flags.
                        return@launch
                    }
                }

                // If no cache or forced refresh or empty cache, check expiration and fetch!
                if (mainServerRepository.isSubscriptionExpired()) {
                    Log.w(TAG, "Subscription expired based on timestamp")
                    forceLogoutDueToExpiration(R.string.error_expired)
                    return@launch
                }

                // The user already held in memory takes precedence over the stored one. A blank
                // result means there is no session.
                val savedUser = _savedUser.value ?: mainServerRepository.getSavedUsername() ?: ""
                val savedPass = mainServerRepository.getSavedPassword()?.ifBlank { "PLACEHOLDER_PASSWORD" } ?: "PLACEHOLDER_PASSWORD"
                Log.d(TAG, "Loading content from network for user: $savedUser...")

                if (savedUser.isNotBlank()) {
                    // Runs the network sync and waits for it to finish.
                    coroutineScope {
                        syncFromNetwork(savedUser, savedPass)
                    }
                } else {
                    Log.w(TAG, "No user session saved to fetch content")
                    _isM3uLoading.value = false
                    isLoadingContent = false
                }
            } catch (e: SubscriptionExpiredException) {
                Log.e(TAG, "Subscription expired / unauthorized during content fetch: ${e.message}")
                forceLogoutDueToExpiration(R.string.error_expired)
            } catch (e: Exception) {
                Log.e(TAG, "Error loading content", e)
                _m3uError.value = e.localizedMessage
            } finally {
                isLoadingContent = false
                _isM3uLoading.value = false
            }
        }
    }

}
