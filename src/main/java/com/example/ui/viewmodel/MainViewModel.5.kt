package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.R
import com.example.data.model.Category
import com.example.data.model.LiveChannel
import com.example.data.model.LiveGroup
import com.example.data.model.Movie
import com.example.data.model.Series
import com.example.data.network.ContentGateway
import com.example.data.network.SeriesInfo
import com.example.data.repository.MainServerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private var isLoadingContent = false
    private val TAG = "MainViewModel"
    private val mainServerRepository = MainServerRepository(application)

    private val _currentScreen = MutableStateFlow(Screen.LOGIN)

    private var previousScreen: Screen = Screen.LOGIN
    private val screenBackStack = ArrayDeque<Screen>()

    private val _loginErrorResId = MutableStateFlow<Int?>(null)
    private val _loginError = MutableStateFlow<String?>(null)

    private val _savedUser = MutableStateFlow<String?>(null)
    private val _savedExpDate = MutableStateFlow<String?>(null)

    private val _movies = MutableStateFlow<List<Movie>>(emptyList())
    private val _series = MutableStateFlow<List<Series>>(emptyList())
    private val _liveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    private val _liveGroups = MutableStateFlow<List<LiveGroup>>(emptyList())
    private var _cachedLiveCats: List<Category> = emptyList()
    private val _liveChannelsByCategory = MutableStateFlow<Map<String, List<LiveChannel>>>(emptyMap())
    private val _filteredLiveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    private val _allCategories = MutableStateFlow<List<Category>>(emptyList())
    private val _categoriesMap = MutableStateFlow<Map<String, String>>(emptyMap())
    private val _isM3uLoading = MutableStateFlow(false)
    private val _movieSearchQuery = MutableStateFlow("")
    private val _filteredMovies = MutableStateFlow<List<Movie>>(emptyList())
    private val _seriesSearchQuery = MutableStateFlow("")
    private val _filteredSeries = MutableStateFlow<List<Series>>(emptyList())
    private val _selectedMovieCategoryId = MutableStateFlow("ALL")
    private val _selectedSeriesCategoryId = MutableStateFlow("ALL")
    private val _selectedMovie = MutableStateFlow<Movie?>(null)
    private val _selectedSeries = MutableStateFlow<Series?>(null)
    private val _currentSeriesInfo = MutableStateFlow<SeriesInfo?>(null)
    private val _adhanPrayerToPlay = MutableStateFlow<String?>(null)

    /**
     * Runs its work on Main even when called from the background IO session check, so the screen,
     * the back stack and the plain fields change on one thread. The stored session is cleared on
     * IO first, and the in-memory state is reset after that.
     */
    fun forceLogoutDueToExpiration(errorResId: Int) {
        val errorMsg = getLocalizedString(errorResId)
        Log.w(TAG, "Force logging out user due to expired subscription or invalid auth: $errorMsg")
        viewModelScope.launch(Dispatchers.Main) {
            stopPlayback()
            _adhanPrayerToPlay.value = null
            withContext(Dispatchers.IO) {
                mainServerRepository.clearUserSession()
                mainServerRepository.markUserLoggedOut()
            }
            _savedUser.value = null
            _savedExpDate.value = null
            _liveChannels.value = emptyList()
            _filteredLiveChannels.value = emptyList()
            _movies.value = emptyList()
            _movieSearchQuery.value = ""
            _filteredMovies.value = emptyList()
            _series.value = emptyList()
            _seriesSearchQuery.value = ""
            _filteredSeries.value = emptyList()
            _allCategories.value = emptyList()
            _categoriesMap.value = emptyMap()
            _liveGroups.value = emptyList()
            _liveChannelsByCategory.value = emptyMap()
            _selectedMovieCategoryId.value = "ALL"
            _selectedSeriesCategoryId.value = "ALL"
            _selectedMovie.value = null
            _selectedSeries.value = null
            _currentSeriesInfo.value = null
            _isM3uLoading.value = false
            isLoadingContent = false
            _loginErrorResId.value = errorResId
            _loginError.value = errorMsg
            // The back stack is emptied and previousScreen reset, so neither back navigation nor
            // dismissAdhan can return to a screen from the ended session.
            screenBackStack.clear()
            previousScreen = Screen.LOGIN
            _currentScreen.value = Screen.LOGIN
        }
    }

    fun triggerAdhan(prayerName: String) {
        Log.i(TAG, "Triggering Adhan interrupt for: $prayerName")
        val current = _currentScreen.value
        // A second trigger while the Adhan player is already showing is ignored, so previousScreen
        // is never overwritten with ADHAN_PLAYER.
        if (current != Screen.ADHAN_PLAYER) {
            // LOGIN and PLAYER are not recorded as the return target, and dismissAdhan falls back
            // to HOME instead.
            if (current != Screen.LOGIN && current != Screen.PLAYER) {
                previousScreen = current
            }
            _adhanPrayerToPlay.value = prayerName
            _currentScreen.value = Screen.ADHAN_PLAYER
        }
    }

    fun dismissAdhan() {
        Log.i(TAG, "Dismissing Adhan player")
        _adhanPrayerToPlay.value = null
        // Falls back to HOME when there is no usable return screen, for example when the Adhan
        // started from LOGIN.
        val returnScreen = if (previousScreen != Screen.ADHAN_PLAYER && previousScreen != Screen.LOGIN) previousScreen else Screen.HOME
        _currentScreen.value = returnScreen
    }

    fun navigateTo(screen: Screen) {
        if (_currentScreen.value != screen) {
            val current = _currentScreen.value
            // Transient screens (LOGIN, PLAYER, ADHAN_PLAYER) never enter the back stack, and the
            // same screen is not pushed twice in a row.
            if (current != Screen.LOGIN && current != Screen.PLAYER && current != Screen.ADHAN_PLAYER) {
                previousScreen = current
                // Arriving at HOME clears the back stack entirely
                if (screen == Screen.HOME) {
                    screenBackStack.clear()
                } else if (screenBackStack.lastOrNull() != current) {
                    screenBackStack.addLast(current)
                }
            }
            _currentScreen.value = screen
        }
    }

    fun consumeKidsNavigationEvent() {
        // Removes every KIDS entry, not just the top one, so back navigation can no longer land on
        // KIDS.
        screenBackStack.removeAll { it == Screen.KIDS }
    }

    fun navigateBack(): Boolean {
        if (_currentScreen.value == Screen.ADHAN_PLAYER) {
            dismissAdhan()
            return true
        }
        if (_currentScreen.value == Screen.PLAYER) {
            // Returns true after stopping playback and leaves the back stack untouched.
            stopPlayback()
            return true
        }
        while (screenBackStack.isNotEmpty()) {
            val prev = screenBackStack.removeLast()
            // Stale entries are discarded: one equal to the current screen, or a transient screen.
            if (prev == _currentScreen.value || prev == Screen.PLAYER || prev == Screen.ADHAN_PLAYER || prev == Screen.LOGIN) {
                continue
            }
            _currentScreen.value = prev
            return true
        }
        if (_currentScreen.value != Screen.HOME && _currentScreen.value != Screen.LOGIN) {
            _currentScreen.value = Screen.HOME
            return true
        }
        // False only when the stack is exhausted on HOME or LOGIN, which leaves the back press to
        // the caller.
        return false
    }

    private fun checkAndValidateSessionInBackground(user: String, pass: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = mainServerRepository.authenticateGateway(user, pass)
                if (result.isSuccess) {
                    if (mainServerRepository.isSubscriptionExpired(result.expDate)) {
                        Log.w(TAG, "Background sync: server reported expired subscription")
                        forceLogoutDueToExpiration(R.string.error_expired)
                    } else {
                        // Credentials returned by the gateway replace the typed ones before they
                        // are saved.
                        val finalUser = result.realUsername ?: user
                        val finalPass = result.realPassword ?: pass
                        mainServerRepository.saveUserSession(finalUser, finalPass, result.expDate)
                        _savedExpDate.value = result.expDate
                    }
                } else {
                    // A failure without a resource id counts as expired and logs the user out.
                    // Other errors keep the current session.
                    val resId = result.errorResId ?: R.string.error_expired
                    // Only an expired or disabled account forces a logout
                    if (resId == R.string.error_expired || resId == R.string.error_disabled) {
                        forceLogoutDueToExpiration(resId)
                    }
                }
            } catch (e: Throwable) {
                Log.w(TAG, "Background session check non-fatal notice: ${e.message}")
            }
        }
    }

    private fun applyLoadedContent(
        categories: List<Category>,
        liveStreams: List<LiveChannel>,
        sortedMovies: List<Movie>,
        sortedSeries: List<Series>
    ) {
        val excludedLiveCats = categories.filter { it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name) }
        // Each excluded category contributes three ids, because a channel's categoryId may use any
        // of these forms. For example, id "live_12" adds "live_12", "12" and its remote id.
        val excludedCatIds = excludedLiveCats.flatMap { listOf(it.id, it.id.removePrefix("live_"), it.remote_category_id) }.toSet()

        val filteredCats = categories.filter { !(it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name)) }
        _allCategories.value = filteredCats

        val catMap = mutableMapOf<String, String>()
        filteredCats.forEach { cat ->
            catMap[cat.id] = cat.name
            // A blank remote id is skipped, so an empty key never maps to a category name.
            if (cat.remote_category_id.isNotBlank()) {
                catMap[cat.remote_category_id] = cat.name
            }
        }
        _categoriesMap.value = catMap

        // Assigned before rebuildLiveGroups and the channel filter run below.
        _cachedLiveCats = filteredCats.filter { it.type == "live" }

        // Filter out channels belonging to excluded live categories
        val filteredLiveStreams = if (excludedCatIds.isNotEmpty()) {
            liveStreams.filter { it.categoryId !in excludedCatIds }
        } else {
            liveStreams
        }

        val grouped = filteredLiveStreams.groupBy { it.categoryId }
        val flattened = grouped.mapValues { it.value as MutableList<LiveChannel> }
        _liveChannelsByCategory.value = flattened
        _liveChannels.value = filteredLiveStreams

        _movies.value = sortedMovies
        _series.value = sortedSeries

        rebuildLiveGroups()
        updateFilteredLiveChannelsInternal()
    }

}
