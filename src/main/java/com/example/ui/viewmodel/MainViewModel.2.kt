package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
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
import com.example.data.model.SleepModeVideos
import com.example.data.network.SeriesInfo
import com.example.data.repository.MainServerRepository
import com.example.data.repository.MediaRepository
import java.util.Locale
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Outcome of a manual update. NOT_MODIFIED is kept separate from SUCCESS_UPDATED so the two
 * results can be reported differently. IDLE is the starting state.
 */
enum class ManualUpdateState {
    IDLE, SUCCESS_UPDATED, NOT_MODIFIED
}

/**
 * The application context comes through AndroidViewModel. The media repository is used only to
 * build the watch history and favorites flows, so it is not kept as a field.
 */
class MainViewModel(
    application: Application,
    private val mainServerRepository: MainServerRepository,
    repository: MediaRepository
) : AndroidViewModel(application) {

    private var isLoadingContent = false

    private val TAG = "MainViewModel"

    // Logs exceptions that escape coroutines launched by this view model
    private val globalCoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Unhandled coroutine exception", throwable)
    }

    // Navigation States
    sealed class Screen {
        object Splash : Screen()
        object Welcome : Screen()
        object Login : Screen()
        object Home : Screen()
        object Live : Screen()
        object Movies : Screen()
        object Series : Screen()
        data class Player(val url: String, val title: String, val type: String) : Screen()
        object AddCrm : Screen()
        object Settings : Screen()
        object Account : Screen()
        object About : Screen()
        object Sports : Screen()
        object Radio : Screen()
        object Kids : Screen()
        object Web : Screen()
        object QuranVideos : Screen()
        object QuranAudios : Screen()
        object AthkarAudios : Screen()
        object SalahTimes : Screen()
        object MosqueCam : Screen()
        object SleepMode : Screen()
        object IslamicLibrary : Screen()

        /**
         * Each screen maps to a stable integer, which fromStateInt reverses. The two tables must
         * be kept in step when a screen is added or reordered.
         */
        fun toStateInt(): Int {
            return when (this) {
                is Splash -> 0
                is Welcome -> 1
                is Login -> 2
                is Home -> 3
                is Live -> 4
                is Movies -> 5
                is Series -> 6
                is Player -> 7
                is AddCrm -> 8
                is Settings -> 9
                is Account -> 10
                is About -> 11
                is Sports -> 12
                is Radio -> 13
                is Kids -> 14
                is Web -> 15
                is QuranVideos -> 16
                is QuranAudios -> 17
                is AthkarAudios -> 18
                is SalahTimes -> 19
                is MosqueCam -> 20
                is SleepMode -> 21
                is IslamicLibrary -> 22
            }
        }

        companion object {
            /**
             * Any index outside 0 to 22 falls back to Splash.
             */
            fun fromStateInt(index: Int): Screen {
                return when (index) {
                    0 -> Splash
                    1 -> Welcome
                    2 -> Login
                    3 -> Home
                    4 -> Live
                    5 -> Movies
                    6 -> Series
                    // The integer carries no url, title or type, so a restored Player has empty
                    // values for all three.
                    7 -> Player("", "", "")
                    8 -> AddCrm
                    9 -> Settings
                    10 -> Account
                    11 -> About
                    12 -> Sports
                    13 -> Radio
                    14 -> Kids
                    15 -> Web
                    16 -> QuranVideos
                    17 -> QuranAudios
                    18 -> AthkarAudios
                    19 -> SalahTimes
                    20 -> MosqueCam
                    21 -> SleepMode
                    22 -> IslamicLibrary
                    else -> Splash
                }
            }
        }
    }

    /**
     * Every session starts on Splash.
     */
    private val _currentScreen = MutableStateFlow<Screen>(Screen.Splash)
    val currentScreen: StateFlow<Screen> = _currentScreen.asStateFlow()

    // Back-stack tracking
    private var previousScreen: Screen? = null

    private val screenBackStack = ArrayDeque<Screen>()

    private val _lastFocusedHomeCategory = MutableStateFlow("live")
    val lastFocusedHomeCategory: StateFlow<String> = _lastFocusedHomeCategory.asStateFlow()

    fun setLastFocusedHomeCategory(category: String) {
        viewModelScope.launch(globalCoroutineExceptionHandler) {
            _lastFocusedHomeCategory.value = category
        }
    }

    // Login Authentication Status
    private val _isLoggingIn = MutableStateFlow(false)
    val isLoggingIn: StateFlow<Boolean> = _isLoggingIn.asStateFlow()

    private val _loginErrorResId = MutableStateFlow(0)
    val loginErrorResId: StateFlow<Int> = _loginErrorResId.asStateFlow()

    private val _loginError = MutableStateFlow<String?>(null)
    val loginError: StateFlow<String?> = _loginError.asStateFlow()

    // User Session Configuration
    private val _savedUser = MutableStateFlow("")
    val savedUser: StateFlow<String> = _savedUser.asStateFlow()

    private val _savedExpDate = MutableStateFlow("")
    val savedExpDate: StateFlow<String> = _savedExpDate.asStateFlow()



    // Text formatted subscription date display
    val formattedExpDate: StateFlow<String>

    // Watch History & Favorites
    val continueWatchingList: StateFlow<List<ContinueWatching>> = repository.allContinueWatching
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Collected eagerly, like the watch history, so it starts empty until the first emission.
     */
    val favoritesList: StateFlow<List<Favorite>> = repository.allFavorites
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Movies Database List
    private val _movies = MutableStateFlow<List<Movie>>(emptyList())
    val movies: StateFlow<List<Movie>> = _movies.asStateFlow()

    // Series Database List
    private val _series = MutableStateFlow<List<Series>>(emptyList())
    val series: StateFlow<List<Series>> = _series.asStateFlow()


    // Shahid VIP VOD Database List
    private val _shahidVip = MutableStateFlow<List<Movie>>(emptyList())
    val shahidVip: StateFlow<List<Movie>> = _shahidVip.asStateFlow()

    // Movies in Translated (مترجم) Categories
    private val _moviesTraduit = MutableStateFlow<List<Movie>>(emptyList())
    val moviesTraduit: StateFlow<List<Movie>> = _moviesTraduit.asStateFlow()


    // Live Channels
    private val _liveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val liveChannels: StateFlow<List<LiveChannel>> = _liveChannels.asStateFlow()



    // Server Config
    private val _appConfig = MutableStateFlow<AppConfig?>(null)
    val appConfig: StateFlow<AppConfig?> = _appConfig.asStateFlow()



    // Last Seen Notification Date tracking
    private val _lastSeenNotification = MutableStateFlow("")


    private val _isKidsModeEnabled = MutableStateFlow(false)
    val isKidsModeEnabled: StateFlow<Boolean> = _isKidsModeEnabled.asStateFlow()

    /**
     * This PIN is used until a different one is set.
     */
    private val _kidsModePin = MutableStateFlow("1234")
    val kidsModePin: StateFlow<String> = _kidsModePin.asStateFlow()

    /**
     * These are the sections allowed in kids mode until the set is changed.
     */
    private val _allowedKidsSections = MutableStateFlow(setOf("movies", "series", "anime"))
    val allowedKidsSections: StateFlow<Set<String>> = _allowedKidsSections.asStateFlow()

    // Whether the server notification is newer than the last seen one
    val hasUnreadNotification: StateFlow<Boolean> = combine(_lastSeenNotification, _appConfig) { lastSeen, config ->
        val msg = config?.notification
        // A missing or empty server notification never counts as unread.
        if (msg == null || msg.isEmpty()) {
            false
        } else {
            // If nothing has been marked as seen yet, any notification counts as unread.
            if (lastSeen.isEmpty()) return@combine true
            val notifDate = try { java.time.LocalDate.parse(msg) } catch (e: Exception) { null }
            val seenDate = try { java.time.LocalDate.parse(lastSeen) } catch (e: Exception) { null }
            // When both values parse as ISO dates, only a strictly later notification date counts
            // as unread. The same date means it has been read.
            if (notifDate != null && seenDate != null) {
                notifDate.isAfter(seenDate)
            } else {
                // If either value is not an ISO date, any difference between the two strings
                // counts as unread.
                msg != lastSeen
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Web sections
    private val _webSections = MutableStateFlow<Map<String, String>>(emptyMap())
    val webSections: StateFlow<Map<String, String>> = _webSections.asStateFlow()

    // Kids Categories Playlist
    private val _kidsPlaylist = MutableStateFlow<List<KidsItem>>(emptyList())
    val kidsPlaylist: StateFlow<List<KidsItem>> = _kidsPlaylist.asStateFlow()

    // Quran Videos and Audios playlist
    private val _quranCustomPlaylist = MutableStateFlow<List<MediaPlaylistItem>>(emptyList())
    val quranCustomPlaylist: StateFlow<List<MediaPlaylistItem>> = _quranCustomPlaylist.asStateFlow()

    // Adhkar configuration
    private val _islamicAdhkarConfig = MutableStateFlow(IslamicAdhkarConfig())
    val islamicAdhkarConfig: StateFlow<IslamicAdhkarConfig> = _islamicAdhkarConfig.asStateFlow()

    // Quran Reciters list
    private val _quranReciters = MutableStateFlow<List<Reciter>>(emptyList())
    val quranReciters: StateFlow<List<Reciter>> = _quranReciters.asStateFlow()


    // Islamic Library Videos

    private val _islamicLibrary = MutableStateFlow<List<IslamicVideoItem>>(emptyList())
    val islamicLibrary: StateFlow<List<IslamicVideoItem>> = _islamicLibrary.asStateFlow()

    // Sleep Mode Videos
    private val _sleepVideos = MutableStateFlow<SleepModeVideos?>(null)
    val sleepVideos: StateFlow<SleepModeVideos?> = _sleepVideos.asStateFlow()

    // Live TV Groups & Categories
    private val _liveGroups = MutableStateFlow<List<LiveGroup>>(emptyList())
    val liveGroups: StateFlow<List<LiveGroup>> = _liveGroups.asStateFlow()

    // Cached Live TV categories
    private var _cachedLiveCats: List<Category>? = null

    // Live channels grouped by category
    private val _liveChannelsByCategory = MutableStateFlow<Map<String, List<LiveChannel>>>(emptyMap())

    // Selected Live Category Filter
    private val _selectedLiveCategoryId = MutableStateFlow<String>("All")
    val selectedLiveCategoryId: StateFlow<String> = _selectedLiveCategoryId.asStateFlow()

    private val _liveSearchQuery = MutableStateFlow("")
    val liveSearchQuery: StateFlow<String> = _liveSearchQuery.asStateFlow()

    // Filtered Live Channels
    private val _filteredLiveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val filteredLiveChannels: StateFlow<List<LiveChannel>> = _filteredLiveChannels.asStateFlow()

    private val _allCategories = MutableStateFlow<List<Category>>(emptyList())
    val allCategories: StateFlow<List<Category>> = _allCategories.asStateFlow()

    private val _categoriesMap = MutableStateFlow<Map<String, String>>(emptyMap())
    val categoriesMap: StateFlow<Map<String, String>> = _categoriesMap.asStateFlow()

    private val _isM3uLoading = MutableStateFlow(false)
    val isM3uLoading: StateFlow<Boolean> = _isM3uLoading.asStateFlow()



    // Manual Update State
    private val _manualUpdateState = MutableStateFlow(ManualUpdateState.IDLE)
    val manualUpdateState = _manualUpdateState.asStateFlow()

    private val _isManualUpdating = MutableStateFlow(false)
    val isManualUpdating = _isManualUpdating.asStateFlow()

    private val _isAutoUpdating = MutableStateFlow(false)
    val isAutoUpdating = _isAutoUpdating.asStateFlow()

    /**
     * Progress starts at 0 before any automatic update runs.
     */
    private val _autoUpdateProgress = MutableStateFlow(0)
    val autoUpdateProgress = _autoUpdateProgress.asStateFlow()


    private val _m3uError = MutableStateFlow<String?>(null)
    val m3uError: StateFlow<String?> = _m3uError.asStateFlow()

    // Search & filter query for Movies and Series
    private val _movieSearchQuery = MutableStateFlow("")
    val movieSearchQuery: StateFlow<String> = _movieSearchQuery.asStateFlow()

    private val _filteredMovies = MutableStateFlow<List<Movie>>(emptyList())
    val filteredMovies: StateFlow<List<Movie>> = _filteredMovies.asStateFlow()

    private val _seriesSearchQuery = MutableStateFlow("")
    val seriesSearchQuery: StateFlow<String> = _seriesSearchQuery.asStateFlow()

    private val _filteredSeries = MutableStateFlow<List<Series>>(emptyList())
    val filteredSeries: StateFlow<List<Series>> = _filteredSeries.asStateFlow()

    // Movies/Series IDs for category selection
    private val _selectedMovieCategoryId = MutableStateFlow<String>("All")
    val selectedMovieCategoryId = _selectedMovieCategoryId.asStateFlow()

    private val _selectedSeriesCategoryId = MutableStateFlow<String>("All")
    val selectedSeriesCategoryId = _selectedSeriesCategoryId.asStateFlow()

    private val _selectedMovie = MutableStateFlow<Movie?>(null)
    val selectedMovie = _selectedMovie.asStateFlow()

    private val _selectedSeries = MutableStateFlow<Series?>(null)
    val selectedSeries = _selectedSeries.asStateFlow()

    private val _selectedSeriesType = MutableStateFlow("NORMAL")
    val selectedSeriesType: StateFlow<String> = _selectedSeriesType.asStateFlow()

    private val _currentSeriesInfo = MutableStateFlow<SeriesInfo?>(null)
    val currentSeriesInfo: StateFlow<SeriesInfo?> = _currentSeriesInfo.asStateFlow()

    private val _isSeriesInfoLoading = MutableStateFlow(false)
    val isSeriesInfoLoading: StateFlow<Boolean> = _isSeriesInfoLoading.asStateFlow()

    // Currently Playing Session State
    private val _playingUrl = MutableStateFlow("")
    val playingUrl: StateFlow<String> = _playingUrl.asStateFlow()

    private val _playingTitle = MutableStateFlow("")
    val playingTitle: StateFlow<String> = _playingTitle.asStateFlow()

    private val _playingPoster = MutableStateFlow("")
    val playingPoster: StateFlow<String> = _playingPoster.asStateFlow()

    /**
     * Playback starts out typed as VOD until a session sets another type.
     */
    private val _playingType = MutableStateFlow("VOD")
    val playingType: StateFlow<String> = _playingType.asStateFlow()

    private val _playingSeriesTitle = MutableStateFlow<String?>(null)
    val playingSeriesTitle: StateFlow<String?> = _playingSeriesTitle.asStateFlow()

    /**
     * Season and episode numbers start at 1, not 0.
     */
    private val _playingSeasonNum = MutableStateFlow<Int>(1)
    val playingSeasonNum: StateFlow<Int> = _playingSeasonNum.asStateFlow()

    private val _playingEpisodeNum = MutableStateFlow<Int>(1)
    val playingEpisodeNum: StateFlow<Int> = _playingEpisodeNum.asStateFlow()


    private val _playingStartMs = MutableStateFlow<Long>(0L)
    val playingStartMs: StateFlow<Long> = _playingStartMs.asStateFlow()

    private val _playingDiagnostics = MutableStateFlow<Map<String, String>>(emptyMap())
    val playingDiagnostics: StateFlow<Map<String, String>> = _playingDiagnostics.asStateFlow()

    // Current language and UI scaling factor
    private val _language = MutableStateFlow("en")
    val language: StateFlow<String> = _language.asStateFlow()

    // Assigned here because it depends on _language, which is initialized above
    init {
        // Builds the display text for the subscription expiry. The raw value is expected to be a
        // Unix time in seconds. Empty input and the known "no date" sentinels in each language
        // pass through unchanged, and so does any text that is not a whole number.
        formattedExpDate = combine(_savedExpDate, _language) { rawTimestamp, lang ->
            if (rawTimestamp.isEmpty() || rawTimestamp == "No Date Found" || rawTimestamp == "لا يوجد تاريخ" || rawTimestamp == "Aucune date trouvée" || rawTimestamp == "لا توجد تاريخ") {
                rawTimestamp
            } else {
                try {
                    // Non-numeric input, such as a date already formatted by the server, is shown
                    // as received rather than parsed.
                    val ts = rawTimestamp.toLongOrNull() ?: return@combine rawTimestamp
                    // "ary" uses the Arabic locale, and any unknown language code falls back to
                    // English.
                    val locale = when (lang) {
                        "ar" -> Locale("ar")
                        "fr" -> Locale("fr")
                        "ary" -> Locale("ar")
                        else -> Locale("en")
                    }
                    // Only digits and dashes are produced, so the locale does not change the
                    // output shape. For example, 1700000000 becomes 1700000000000 ms and is shown
                    // as a yyyy-MM-dd string. The day shown depends on the device's default time
                    // zone.
                    val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", locale)
                    var cal = java.util.Calendar.getInstance()
                    // Multiplying by 1000 converts seconds to the milliseconds that Calendar
                    // expects. A value already in milliseconds would land far in the future and be
                    // handled by the year check below.
                    cal.timeInMillis = ts * 1000L
                    val currentYear = cal.get(java.util.Calendar.YEAR)
                    // Years after 2070 are moved back 1000 years, so a year of 3030 is shown as
                    // 2030. If that lands before 1970, the fixed fallback date set below is used
                    // instead.
                    if (currentYear > 2070) {
                        cal.add(java.util.Calendar.YEAR, -1000)
                        val year = cal.get(java.util.Calendar.YEAR)
                        if (year < 1970) {
                            cal.clear()
                            cal.set(1970, 1, 1, 0, 0, 0)
                        }
                    } else if (currentYear < 1900) {
                        cal.clear()
                        cal.set(1970, 1, 1, 0, 0, 0)
                    }
                    return@combine sdf.format(cal.time)
                } catch (e: Exception) {
                    // Any failure while formatting shows the raw value rather than an empty
                    // string.
                    rawTimestamp
                }
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, "")
    }

    /**
     * 1.0 means the UI is not scaled.
     */
    private val _uiScale = MutableStateFlow(1.0f)
    val uiScale: StateFlow<Float> = _uiScale.asStateFlow()

    // Adhan (Call to Prayer) Trigger State
    private val _adhanPrayerToPlay = MutableStateFlow<String?>(null)
    val adhanPrayerToPlay: StateFlow<String?> = _adhanPrayerToPlay.asStateFlow()

}
