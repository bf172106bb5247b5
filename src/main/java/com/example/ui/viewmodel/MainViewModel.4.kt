package com.example.ui.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.R
import com.example.data.database.ContinueWatching
import com.example.data.database.Favorite
import com.example.data.model.AppConfig
import com.example.data.model.Category
import com.example.data.model.IslamicAdhkarConfig
import com.example.data.model.IslamicVideoItem
import com.example.data.model.KidsItem
import com.example.data.model.LiveChannel
import com.example.data.model.LiveGroup
import com.example.data.model.MediaPlaylistItem
import com.example.data.model.Movie
import com.example.data.model.Reciter
import com.example.data.model.Series
import com.example.data.model.SleepItemType
import com.example.data.model.SleepModeVideos
import com.example.data.network.SeriesInfo
import com.example.data.repository.FirebaseRepository
import com.example.data.repository.MainServerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "MainViewModel"
    private val mainServerRepository = MainServerRepository(application)

    // Logs uncaught coroutine exceptions
    val globalCoroutineExceptionHandler = kotlinx.coroutines.CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Global Coroutine Error Caught: ${throwable.message}", throwable)
    }

    // Helper to show toast safely on main thread
    fun showToastMessage(message: String) {
        // The outer guard covers posting and the inner one covers showing. Failures are dropped
        // silently, so this can be called from any thread.
        runCatching {
            Handler(Looper.getMainLooper()).post {
                runCatching {
                    Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Helper to fetch a localized string resource in the active language (matching the UI state _language)
    fun getLocalizedString(resId: Int): String {
        // Any failure in building the localized context falls back to the string resolved with the
        // app's current configuration.
        return runCatching {
            val lang = _language.value
            // Works on a copy, so the application's own resources configuration is not changed by
            // setLocale.
            val config = android.content.res.Configuration(getApplication<Application>().resources.configuration)
            config.setLocale(java.util.Locale.forLanguageTag(lang))
            val localizedContext = getApplication<Application>().createConfigurationContext(config)
            localizedContext.getString(resId)
        }.getOrElse { getApplication<Application>().getString(resId) }
    }

    // Navigation State
    val currentScreen: StateFlow<Screen>

    // Track last focused category on Home
    private val _lastFocusedHomeCategory = MutableStateFlow<String>("CATEGORY_MOVIES")
    val lastFocusedHomeCategory: StateFlow<String> = _lastFocusedHomeCategory
    fun setLastFocusedHomeCategory(categoryId: String) {
        // Blank IDs are ignored, so the previously focused category is kept.
        if (categoryId.isNotBlank()) {
            _lastFocusedHomeCategory.value = categoryId
        }
    }

    // Auth State
    val isLoggingIn: StateFlow<Boolean>
    val loginErrorResId: StateFlow<Int?> // Localized Resource ID
    val loginError: StateFlow<String?>   // Custom error message

    val savedUser: StateFlow<String?>
    val savedExpDate: StateFlow<String>
    val formattedExpDate: StateFlow<String>

    // Continue Watching from the database
    val continueWatchingList: StateFlow<List<ContinueWatching>>

    // Favorites from the database
    val favoritesList: StateFlow<List<Favorite>>

    // Categories / Movies / Series / Live
    val movies: StateFlow<List<Movie>>
    val series: StateFlow<List<Series>>
    val shahidVip: StateFlow<List<Movie>>
    val moviesTraduit: StateFlow<List<Movie>>
    val liveChannels: StateFlow<List<LiveChannel>>
    val appConfig: StateFlow<AppConfig?>

    // Parental Lock State
    private val _isKidsModeEnabled = MutableStateFlow<Boolean>(mainServerRepository.isKidsModeEnabled())
    val isKidsModeEnabled: StateFlow<Boolean> = _isKidsModeEnabled

    private val _kidsModePin = MutableStateFlow<String>(mainServerRepository.getKidsModePin())
    val kidsModePin: StateFlow<String> = _kidsModePin

    private val _allowedKidsSections = MutableStateFlow<Set<String>>(mainServerRepository.getAllowedKidsSections())
    val allowedKidsSections: StateFlow<Set<String>> = _allowedKidsSections

    /**
     * Persists all three values before publishing them, so collectors never see state that has not
     * been written to the repository.
     */
    fun saveKidsModeConfig(enabled: Boolean, pin: String, allowedSections: Set<String>) {
        mainServerRepository.setKidsModeEnabled(enabled)
        mainServerRepository.setKidsModePin(pin)
        mainServerRepository.setAllowedKidsSections(allowedSections)

        _isKidsModeEnabled.value = enabled
        _kidsModePin.value = pin
        _allowedKidsSections.value = allowedSections
    }
    val hasUnreadNotification: StateFlow<Boolean>
    val webSections: StateFlow<Map<String, String>>

    // Kids / Sleep / Islamic representations
    val kidsPlaylist: StateFlow<List<KidsItem>>
    val quranCustomPlaylist: StateFlow<List<MediaPlaylistItem>>
    val islamicAdhkarConfig: StateFlow<IslamicAdhkarConfig>
    val quranReciters: StateFlow<List<Reciter>>
    val islamicLibrary: StateFlow<List<IslamicVideoItem>>

    fun refreshIslamicLibrary() {
        viewModelScope.launch(Dispatchers.IO) {
            // Catching Throwable also catches the cancellation raised when the scope ends, so that
            // cancellation is logged as an error too.
            try {
                // Collection runs until the flow completes or viewModelScope is cancelled. Each
                // call launches a separate collector.
                FirebaseRepository.observeIslamicLibrary(getApplication())
                    .collect { items ->
                        _islamicLibrary.value = items
                    }
            } catch (e: Throwable) {
                Log.e("FirebaseError", "refreshIslamicLibrary error: ${e.message}", e)
            }
        }
    }
    val sleepVideos: StateFlow<SleepModeVideos>

    fun getSleepVideoUrl(type: SleepItemType): String {
        // Trims whitespace, then strips one matching pair of double quotes, then one pair of
        // single quotes. For example, "\"cdn.example.com/a.mp4\"" becomes "cdn.example.com/a.mp4",
        // which then gets an https prefix.
        val rawUrl = _sleepVideos.value.getUrlForType(type).trim().removeSurrounding("\"").removeSurrounding("'")
        if (rawUrl.isNotBlank()) {
            val explicitProtocols = listOf("http://", "https://", "rtsp://", "content://", "file://")
            // A value with one of these schemes passes through unchanged. Anything else is treated
            // as a scheme-less host and path and prefixed with https. The prefix match is
            // case-sensitive.
            return if (explicitProtocols.any { rawUrl.startsWith(it) }) {
                rawUrl
            } else {
                "https://$rawUrl"
            }
        }
        // Reached when the configured URL is blank after cleanup.
        return type.fallbackVideoUrl
    }

    // Live TV Localized Category Grouping
    val liveGroups: StateFlow<List<LiveGroup>>
    val selectedLiveCategoryId: StateFlow<String>
    val liveSearchQuery: StateFlow<String>
    val filteredLiveChannels: StateFlow<List<LiveChannel>>

    // Category metadata
    val allCategories: StateFlow<List<Category>>
    val categoriesMap: StateFlow<Map<String, String>>
    val isM3uLoading: StateFlow<Boolean>
    private val _manualUpdateState = MutableStateFlow<ManualUpdateState>(ManualUpdateState.Idle)
    val manualUpdateState: StateFlow<ManualUpdateState> = _manualUpdateState
    private val _isManualUpdating = MutableStateFlow<Boolean>(false)
    val isManualUpdating: StateFlow<Boolean> = _isManualUpdating

    /**
     * Clears both the busy flag and the result together, so the UI returns to its idle state in
     * one step.
     */
    fun resetManualUpdateState() {
        _isManualUpdating.value = false
        _manualUpdateState.value = ManualUpdateState.Idle
    }
    val isAutoUpdating: StateFlow<Boolean>
    val autoUpdateProgress: StateFlow<Int>
    val m3uError: StateFlow<String>

    /**
     * Asks the repository on every call; the result is not cached here.
     */
    fun isFirstLoginSyncDone(): Boolean = mainServerRepository.isFirstLoginSyncDone()

    // Filter states & Computed Flows
    val movieSearchQuery: StateFlow<String>
    val filteredMovies: StateFlow<List<Movie>>
    val seriesSearchQuery: StateFlow<String>
    val filteredSeries: StateFlow<List<Series>>
    val selectedMovieCategoryId: StateFlow<String>
    val selectedSeriesCategoryId: StateFlow<String>
    val selectedMovie: StateFlow<Movie?>
    val selectedSeries: StateFlow<Series?>
    val selectedSeriesType: StateFlow<String>
    val currentSeriesInfo: StateFlow<SeriesInfo?>
    val isSeriesInfoLoading: StateFlow<Boolean>

    // Player Details
    val playingUrl: StateFlow<String>
    val playingTitle: StateFlow<String>
    val playingPoster: StateFlow<String>
    val playingType: StateFlow<String>
    val playingSeriesTitle: StateFlow<String>
    val playingSeasonNum: StateFlow<Int>
    val playingEpisodeNum: StateFlow<Int>
    val playingStartMs: StateFlow<Long>
    val playingDiagnostics: StateFlow<Map<String, String>>

    private val _language: MutableStateFlow<String>
    val language: StateFlow<String>
    val uiScale: StateFlow<Float>

    /**
     * Checks subscription expiry, forcing a logout if the account has expired.
     * Returns false when not logged in or expired.
     */
    fun checkAndEnforceSubscriptionStatus(): Boolean {
        // A logged-out user gets false without any logout side effect.
        if (!mainServerRepository.isLoggedIn()) return false
        val isExpired = mainServerRepository.isSubscriptionExpired()
        if (isExpired) {
            Log.w(TAG, "checkAndEnforceSubscriptionStatus detected expired subscription")
            // An expired account is logged out with the error_expired message before false is
            // returned.
            forceLogoutDueToExpiration(R.string.error_expired)
            return false
        }
        return true
    }

    val adhanPrayerToPlay: StateFlow<String?>
}
