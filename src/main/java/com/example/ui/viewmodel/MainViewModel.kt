/*
 * Holds the app's UI state as StateFlows in one view model: session and login errors, the current
 * screen with a back stack, the live, movie and series catalogs with their filters, playback, and
 * settings. Construction reads the repository to pick the first screen. Init then starts the
 * observers, a one-minute expiry check, the saved-session loader and the debounced movie and
 * series filter pipelines. Catalog content comes from the local cache, loadM3uContent, the
 * first-login sync or a manual update; the sync and manual paths save to the cache before
 * publishing. Expiry found by the ticker, at startup, during loads or by background checks ends in
 * forceLogoutDueToExpiration, which clears state on the main thread and shows LOGIN.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.R
import com.example.data.adhan.AdhanScheduler
import com.example.data.database.ContinueWatching
import com.example.data.database.Favorite
import com.example.data.model.AppConfig
import com.example.data.model.Category
import com.example.data.model.KidsItem
import com.example.data.model.LiveChannel
import com.example.data.model.LiveGroup
import com.example.data.model.Movie
import com.example.data.model.Series
import com.example.data.model.SleepItemType
import com.example.data.model.sortCategoriesSmart
import com.example.data.model.sortMoviesBy2026Priority
import com.example.data.model.sortSeriesBy2026Priority
import com.example.data.network.AuthGateway
import com.example.data.network.ContentGateway
import com.example.data.network.SeriesInfo
import com.example.data.network.SubscriptionExpiredException
import com.example.data.repository.FirebaseRepository
import com.example.data.repository.MainServerRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Returns the unlimited label for blank input, the text "null" or "0". A positive number is read
 * as Unix seconds, multiplied by 1000 and printed dd/MM/yyyy in the French locale. Anything else,
 * such as "-5" or non-numeric text, comes back unchanged. formattedExpDate uses it for its initial
 * value.
 */
fun formatExpiryDate(rawExpDate: String?): String {
    if (rawExpDate.isNullOrBlank() || rawExpDate == "null" || rawExpDate == "0") return "Illimité"
    val timestamp = rawExpDate.toLongOrNull()
    return if (timestamp != null && timestamp > 0) {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)
        dateFormat.format(Date(timestamp * 1000))
    } else {
        rawExpDate
    }
}

/**
 * AndroidViewModel supplies getApplication() for resources and toasts. Properties initialize top
 * to bottom, so mainServerRepository must stay first, and a flow's initializer can only rely on
 * members declared above it. Coroutines are launched in viewModelScope and stop when the view
 * model is cleared.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Internal so that extension functions in this package, such as prefetchAuthentication, log
     * under the same tag.
     */
    internal val TAG = "MainViewModel"

    // -------------------------------------------------------------------------
    // STATE FLOWS
    // -------------------------------------------------------------------------
    internal val mainServerRepository = MainServerRepository(application)

    // -------------------------------------------------------------------------
    // GLOBAL COROUTINE EXCEPTION HANDLER
    // -------------------------------------------------------------------------
    private val globalCoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Unhandled coroutine exception: ${throwable.message}", throwable)
    }

    /**
     * Stops loadM3uContent from starting a second non-forced load. It is set inside the launched
     * coroutine, not at the call, and it is cleared in that load's finally block and by
     * forceLogoutDueToExpiration.
     */
    internal var isLoadingContent = false

    /**
     * Uses the same expiry test as the screen choice, so LOGIN opens already showing the expired
     * message. Declared before _currentScreen, whose initializer clears the expired session. A
     * failed read means no error.
     */
    private val _loginErrorResId = MutableStateFlow<Int?>(
        try {
            if (mainServerRepository.isLoggedIn() && mainServerRepository.isSubscriptionExpired()) {
                com.example.R.string.error_expired
            } else null
        } catch (e: Throwable) {
            null
        }
    )
    val loginErrorResId: StateFlow<Int?> = _loginErrorResId.asStateFlow()

    /**
     * Text form of the same error. Both are kept because setLanguage rebuilds this text from
     * _loginErrorResId when the language changes. Login and both logout paths set the two
     * together.
     */
    private val _loginError = MutableStateFlow<String?>(
        try {
            if (mainServerRepository.isLoggedIn() && mainServerRepository.isSubscriptionExpired()) {
                getLocalizedString(com.example.R.string.error_expired)
            } else null
        } catch (e: Throwable) {
            null
        }
    )
    val loginError: StateFlow<String?> = _loginError.asStateFlow()

    /**
     * Picks the first screen. HOME requires being logged in, a non-blank saved username and an
     * unexpired subscription. An expired session is cleared right here as a side effect, and any
     * exception gives LOGIN. The startup loader in init may change the screen later.
     */
    internal val _currentScreen = MutableStateFlow<Screen>(
        try {
            val isLoggedIn = mainServerRepository.isLoggedIn()
            val savedUser = mainServerRepository.getSavedUsername()
            val isExp = mainServerRepository.isSubscriptionExpired()
            when {
                !isLoggedIn -> Screen.LOGIN
                savedUser.isNullOrBlank() -> Screen.LOGIN
                isExp -> {
                    mainServerRepository.clearUserSession()
                    Screen.LOGIN
                }
                else -> Screen.HOME
            }
        } catch (e: Throwable) {
            Screen.LOGIN
        }
    )
    val currentScreen: StateFlow<Screen> = _currentScreen.asStateFlow()
    /**
     * Screen that stopPlayback and dismissAdhan return to. navigateTo, playMedia and triggerAdhan
     * store the screen being left, but not when it is LOGIN or PLAYER. Login sets HOME here, and
     * both logouts set LOGIN so that those return paths fall back to HOME.
     */
    private var previousScreen: Screen = Screen.HOME

    /**
     * Back history for navigateBack. navigateTo pushes the screen being left unless it is already
     * on top. Reaching HOME, a login and both logouts empty it. It is a plain deque, so the UI is
     * never notified when it changes.
     */
    private val screenBackStack = ArrayDeque<Screen>()

    /**
     * Starts at "LIVE". setLastFocusedHomeCategory ignores blank ids, so the value never becomes
     * blank.
     */
    private val _lastFocusedHomeCategory = MutableStateFlow("LIVE")
    val lastFocusedHomeCategory: StateFlow<String> = _lastFocusedHomeCategory.asStateFlow()

    private val _isLoggingIn = MutableStateFlow(false)
    val isLoggingIn: StateFlow<Boolean> = _isLoggingIn.asStateFlow()

    /**
     * Null when the saved subscription is already expired, otherwise the saved username, which may
     * itself be null. Login, prefetchAuthentication and the startup loader overwrite it.
     * Credential lookups in this class read it before falling back to the repository.
     */
    internal val _savedUser = MutableStateFlow(
        try {
            if (mainServerRepository.isSubscriptionExpired()) null else mainServerRepository.getSavedUsername()
        } catch (e: Throwable) {
            null
        }
    )
    val savedUser: StateFlow<String?> = _savedUser.asStateFlow()

    /**
     * Uses the same expiry rule as _savedUser. The raw value feeds formattedExpDate and is
     * replaced after each successful authentication.
     */
    internal val _savedExpDate = MutableStateFlow(
        try {
            if (mainServerRepository.isSubscriptionExpired()) null else mainServerRepository.getSavedExpDate()
        } catch (e: Throwable) {
            null
        }
    )
    val savedExpDate: StateFlow<String?> = _savedExpDate.asStateFlow()

    /**
     * Display text for the expiry. null, "null" or empty give the unlimited label. Any number,
     * including 0 or a negative one, is read as seconds and printed dd-MM-yyyy in the device
     * locale. Other text passes through unchanged, and so does the raw value if formatting throws.
     * Until the first mapped value arrives, the initial value is formatExpiryDate applied to the
     * repository value, read without the expiry check. The upstream stays active for 5 s after the
     * last subscriber leaves.
     */
    val formattedExpDate: StateFlow<String> = _savedExpDate
        .map { dateStr ->
            try {
                val formatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                if (dateStr == null || dateStr == "null" || dateStr.isEmpty()) {
                    "Illimité"
                } else {
                    val timestamp = dateStr.toLongOrNull()
                    if (timestamp != null) {
                        formatter.format(Date(timestamp * 1000L))
                    } else {
                        dateStr
                    }
                }
            } catch (e: Throwable) {
                dateStr ?: "Illimité"
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = try {
                formatExpiryDate(
                    mainServerRepository.getSavedExpDate()
                )
            } catch (e: Throwable) {
                "Illimité"
            }
        )

    /**
     * Adds two stages to the repository flow. ContinueWatchingFlow first drops duplicate ids and
     * sorts newest first. This map then keeps entries watched within the last 36 hours (36 × 3600
     * × 1000 = 129,600,000 ms) and drops the web_video type and any stream URL on a YouTube host.
     * The cutoff is computed per upstream emission, so an entry older than 36 hours stays listed
     * until the next emission.
     */
    val continueWatchingList: StateFlow<List<ContinueWatching>> = ContinueWatchingFlow(mainServerRepository
        .continueWatchingFlow)
        .map { list ->
            val cutoff = System.currentTimeMillis() - (36L * 3600L * 1000L)
            list.filter { item ->
                item.lastWatchedTime >= cutoff &&
                item.type != "web_video" &&
                !item.streamUrl.contains("youtube.com", ignoreCase = true) &&
                !item.streamUrl.contains("youtu.be", ignoreCase = true)
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Starts empty and, like the other WhileSubscribed flows here, follows the repository only
     * while something collects it. Init collects it in viewModelScope. rebuildLiveGroups and the
     * live channel filter read its .value directly.
     */
    val favoritesList: StateFlow<List<Favorite>> = mainServerRepository.favoritesFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _movies = MutableStateFlow<List<Movie>>(emptyList())
    val movies: StateFlow<List<Movie>> = _movies.asStateFlow()

    private val _series = MutableStateFlow<List<Series>>(emptyList())
    val series: StateFlow<List<Series>> = _series.asStateFlow()

    private val _shahidVip = MutableStateFlow<List<Movie>>(emptyList())
    val shahidVip: StateFlow<List<Movie>> = _shahidVip.asStateFlow()

    private val _moviesTraduit = MutableStateFlow<List<Movie>>(emptyList())
    val moviesTraduit: StateFlow<List<Movie>> = _moviesTraduit.asStateFlow()

    private val _liveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val liveChannels: StateFlow<List<LiveChannel>> = _liveChannels.asStateFlow()

    /**
     * Internal so other code in this package can publish configuration. hasUnreadNotification,
     * markNotificationAsSeen and the URL getters below read it.
     */
    internal val _appConfig = MutableStateFlow(AppConfig())
    val appConfig: StateFlow<AppConfig> = _appConfig.asStateFlow()

    /**
     * Image URL of the last notification marked as seen, or an empty string when the read fails.
     * markNotificationAsSeen updates both this value and the saved copy.
     */
    private val _lastSeenNotification = MutableStateFlow(
        try {
            mainServerRepository.getLastSeenNotification()
        } catch (e: Throwable) {
            ""
        }
    )

    /**
     * The three kids settings are read once here. Only saveKidsModeSettings changes them, writing
     * the repository first and then these flows.
     */
    private val _isKidsModeEnabled = MutableStateFlow(
        try {
            mainServerRepository.isKidsModeEnabled()
        } catch (e: Throwable) {
            false
        }
    )
    val isKidsModeEnabled: StateFlow<Boolean> = _isKidsModeEnabled.asStateFlow()

    private val _kidsModePin = MutableStateFlow(
        try {
            mainServerRepository.getKidsModePin()
        } catch (e: Throwable) {
            ""
        }
    )
    val kidsModePin: StateFlow<String> = _kidsModePin.asStateFlow()

    /**
     * If the saved set cannot be read, every listed section is allowed, so a failed read never
     * hides a section.
     */
    private val _allowedKidsSections = MutableStateFlow(
        try {
            mainServerRepository.getAllowedKidsSections()
        } catch (e: Throwable) {
            setOf("LIVE", "MOVIES", "SERIES", "WEB_ARABIC", "WEB_CINEMA", "WEB_EDUCATION", "KIDS", "RADIO", "QURAN", "ADHAN", "MATCHES", "YOUTUBE", "NETFLIX", "SHAHID_VIP", "LANGUAGE", "LOGOUT")
        }
    )
    val allowedKidsSections: StateFlow<Set<String>> = _allowedKidsSections.asStateFlow()

    /**
     * A notification counts as unread only when its image URL is non-empty and differs from the
     * last seen one (see hasUnreadNotification(config, lastSeen)).
     */
    val hasUnreadNotification: StateFlow<Boolean> = combine(
        _appConfig,
        _lastSeenNotification,
        { appConfig, lastSeen ->
            hasUnreadNotification(appConfig, lastSeen)
        }
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Maps a section key to a URL. getWebSectionUrl looks keys up only in upper or lower case, and
     * the URL getters below also try their own alias keys.
     */
    internal val _webSections = MutableStateFlow<Map<String, String>>(emptyMap())
    val webSections: StateFlow<Map<String, String>> = _webSections.asStateFlow()

    internal val _kidsPlaylist = MutableStateFlow<List<KidsItem>>(emptyList())
    val kidsPlaylist: StateFlow<List<KidsItem>> = _kidsPlaylist.asStateFlow()

    internal val _quranCustomPlaylist = MutableStateFlow<List<com.example.data.model.MediaPlaylistItem>>(emptyList())
    val quranCustomPlaylist: StateFlow<List<com.example.data.model.MediaPlaylistItem>> = _quranCustomPlaylist.asStateFlow()

    internal val _islamicAdhkarConfig = MutableStateFlow(com.example.data.model.IslamicAdhkarConfig())
    val islamicAdhkarConfig: StateFlow<com.example.data.model.IslamicAdhkarConfig> = _islamicAdhkarConfig.asStateFlow()

    internal val _quranReciters = MutableStateFlow<List<com.example.data.model.Reciter>>(emptyList())
    val quranReciters: StateFlow<List<com.example.data.model.Reciter>> = _quranReciters.asStateFlow()

    internal val _islamicLibrary = MutableStateFlow<List<com.example.data.model.IslamicVideoItem>>(emptyList())
    val islamicLibrary: StateFlow<List<com.example.data.model.IslamicVideoItem>> = _islamicLibrary.asStateFlow()
    
    internal val _sleepVideos = MutableStateFlow(com.example.data.model.SleepModeVideos())
    val sleepVideos: StateFlow<com.example.data.model.SleepModeVideos> = _sleepVideos.asStateFlow()

    private val _liveGroups = MutableStateFlow<List<LiveGroup>>(emptyList())
    val liveGroups: StateFlow<List<LiveGroup>> = _liveGroups.asStateFlow()

    /**
     * Live categories left after exclusion, kept as a plain list for rebuildLiveGroups. Only
     * applyLoadedContent and applyDynamicFilterUpdate set it, and each does so before calling
     * rebuildLiveGroups.
     */
    internal var _cachedLiveCats: List<Category> = emptyList()

    /**
     * Channels indexed by their categoryId. It is rebuilt together with _liveChannels, so
     * updateFilteredLiveChannelsInternal can take one category's list without scanning every
     * channel.
     */
    private val _liveChannelsByCategory = MutableStateFlow<Map<String, List<LiveChannel>>>(emptyMap())

    /**
     * Holds "tous" for all channels, "favoris" for favorites, or a trimmed category id.
     * selectLiveCategory normalizes the aliases before storing.
     */
    internal val _selectedLiveCategoryId = MutableStateFlow("tous")
    val selectedLiveCategoryId: StateFlow<String> = _selectedLiveCategoryId.asStateFlow()

    private val _liveSearchQuery = MutableStateFlow("")
    val liveSearchQuery: StateFlow<String> = _liveSearchQuery.asStateFlow()

    /**
     * Written by updateFilteredLiveChannelsInternal and emptied by both logouts.
     */
    private val _filteredLiveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val filteredLiveChannels: StateFlow<List<LiveChannel>> = _filteredLiveChannels.asStateFlow()

    internal val _allCategories = MutableStateFlow<List<Category>>(emptyList())
    val allCategories: StateFlow<List<Category>> = _allCategories.asStateFlow()

    private val _categoriesMap = MutableStateFlow<Map<String, String>>(emptyMap())
    val categoriesMap: StateFlow<Map<String, String>> = _categoriesMap.asStateFlow()

    /**
     * Starts true, so a loading state shows until a load ends. loadM3uContent clears it in its
     * finally block, and the forced logout also clears it.
     */
    private val _isM3uLoading = MutableStateFlow(true)
    val isM3uLoading: StateFlow<Boolean> = _isM3uLoading.asStateFlow()

    /**
     * Progress of performManualContentUpdate. It moves through InProgress steps at 5, 15, 35, 55,
     * 75, 88 and 100, then becomes Idle on success or Error on failure. resetManualUpdateState
     * returns it to Idle.
     */
    private val _manualUpdateState = MutableStateFlow<ManualUpdateState>(ManualUpdateState.Idle)
    val manualUpdateState: StateFlow<ManualUpdateState> = _manualUpdateState.asStateFlow()

    /**
     * True while a manual update runs. performManualContentUpdate will not start a second update
     * while it is set.
     */
    private val _isManualUpdating = MutableStateFlow(false)
    val isManualUpdating: StateFlow<Boolean> = _isManualUpdating.asStateFlow()

    /**
     * True while performFirstLoginSync runs, which also will not start while it is set. The
     * progress value below moves through 5, 15, 35, 55, 75, 88 and 100.
     */
    private val _isAutoUpdating = MutableStateFlow(false)
    val isAutoUpdating: StateFlow<Boolean> = _isAutoUpdating.asStateFlow()

    private val _autoUpdateProgress = MutableStateFlow(0)
    val autoUpdateProgress: StateFlow<Int> = _autoUpdateProgress.asStateFlow()

    /**
     * localizedMessage of the last failed load. It is cleared when each load starts.
     */
    private val _m3uError = MutableStateFlow<String?>(null)
    val m3uError: StateFlow<String?> = _m3uError.asStateFlow()

    /**
     * Raw typed text, which can change on every key press. Init debounces it before the movie
     * filter sees it.
     */
    private val _movieSearchQuery = MutableStateFlow("")
    val movieSearchQuery: StateFlow<String> = _movieSearchQuery.asStateFlow()

    internal val _filteredMovies = MutableStateFlow<List<Movie>>(emptyList())
    val filteredMovies: StateFlow<List<Movie>> = _filteredMovies.asStateFlow()

    private val _seriesSearchQuery = MutableStateFlow("")
    val seriesSearchQuery: StateFlow<String> = _seriesSearchQuery.asStateFlow()

    internal val _filteredSeries = MutableStateFlow<List<Series>>(emptyList())
    val filteredSeries: StateFlow<List<Series>> = _filteredSeries.asStateFlow()

    /**
     * Holds "ALL", "RESUME", "FAVORITE" or a trimmed category id after selectMovieCategory
     * normalizes it. Both logouts reset it to "ALL".
     */
    internal val _selectedMovieCategoryId = MutableStateFlow("ALL")
    val selectedMovieCategoryId: StateFlow<String> = _selectedMovieCategoryId.asStateFlow()

    internal val _selectedSeriesCategoryId = MutableStateFlow("ALL")
    val selectedSeriesCategoryId: StateFlow<String> = _selectedSeriesCategoryId.asStateFlow()

    private val _selectedMovie = MutableStateFlow<Movie?>(null)
    val selectedMovie: StateFlow<Movie?> = _selectedMovie.asStateFlow()

    private val _selectedSeries = MutableStateFlow<Series?>(null)
    val selectedSeries: StateFlow<Series?> = _selectedSeries.asStateFlow()

    /**
     * Section passed to showSeriesDetails, which defaults to the series' own section.
     */
    private val _selectedSeriesType = MutableStateFlow("series")
    val selectedSeriesType: StateFlow<String> = _selectedSeriesType.asStateFlow()

    /**
     * Null while getEpisodes is loading, when no username is saved, and after closeSeriesDetails.
     */
    private val _currentSeriesInfo = MutableStateFlow<SeriesInfo?>(null)
    val currentSeriesInfo: StateFlow<SeriesInfo?> = _currentSeriesInfo.asStateFlow()

    private val _isSeriesInfoLoading = MutableStateFlow(false)
    val isSeriesInfoLoading: StateFlow<Boolean> = _isSeriesInfoLoading.asStateFlow()

    /**
     * The _playing flows describe the current item, and playMedia sets all of them before
     * switching to PLAYER. stopPlayback clears the URL, title, poster and start position. Type,
     * series title, season and episode keep their last values until the next playMedia.
     */
    private val _playingUrl = MutableStateFlow<String?>(null)
    val playingUrl: StateFlow<String?> = _playingUrl.asStateFlow()

    private val _playingTitle = MutableStateFlow<String?>(null)
    val playingTitle: StateFlow<String?> = _playingTitle.asStateFlow()

    private val _playingPoster = MutableStateFlow<String?>(null)
    val playingPoster: StateFlow<String?> = _playingPoster.asStateFlow()

    private val _playingType = MutableStateFlow<String?>(null)
    val playingType: StateFlow<String?> = _playingType.asStateFlow()

    private val _playingSeriesTitle = MutableStateFlow<String?>(null)
    val playingSeriesTitle: StateFlow<String?> = _playingSeriesTitle.asStateFlow()

    private val _playingSeasonNum = MutableStateFlow<Int?>(null)
    val playingSeasonNum: StateFlow<Int?> = _playingSeasonNum.asStateFlow()

    private val _playingEpisodeNum = MutableStateFlow<Int?>(null)
    val playingEpisodeNum: StateFlow<Int?> = _playingEpisodeNum.asStateFlow()

    /**
     * Position handed to the player: either the explicit startMs or a saved continue-watching
     * position that playMedia found.
     */
    private val _playingStartMs = MutableStateFlow<Long>(0L)
    val playingStartMs: StateFlow<Long> = _playingStartMs.asStateFlow()

    private val _playingDiagnostics = MutableStateFlow<Map<String, String>>(emptyMap())
    val playingDiagnostics: StateFlow<Map<String, String>> = _playingDiagnostics.asStateFlow()

    /**
     * getLocalizedString reads it. setLanguage changes it first, so strings built afterwards use
     * the new language.
     */
    private val _language = MutableStateFlow(mainServerRepository.getSavedLanguage())
    val language: StateFlow<String> = _language.asStateFlow()

    /**
     * Held only in memory. setUiScale replaces it, and nothing in this class saves it.
     */
    private val _uiScale = MutableStateFlow(1.0f)
    val uiScale: StateFlow<Float> = _uiScale.asStateFlow()

    /**
     * Prayer whose adhan should play. The scheduler callback and triggerAdhan set it; dismissAdhan
     * and both logouts clear it.
     */
    private val _adhanPrayerToPlay = MutableStateFlow<String?>(null)
    val adhanPrayerToPlay: StateFlow<String?> = _adhanPrayerToPlay.asStateFlow()


    /**
     * The whole init body sits in one try. If a step throws, the later steps are skipped and the
     * error is logged, while coroutines already launched keep running.
     */
    init {
        try {
        // The callback only records the prayer name and does not switch screens; triggerAdhan is
        // what switches. Its own try keeps a failing assignment from propagating to whoever
        // invokes the callback.
        AdhanScheduler.setOnAdhanTriggeredCallback { prayerName ->
            try {
                _adhanPrayerToPlay.value = prayerName
            } catch (e: Throwable) {}
        }

        // -------------------------------------------------------------------------
        // PARALLEL STARTUP TASK RUNNER
        // Launch each non-blocking initialization task independently in parallel.
        // -------------------------------------------------------------------------
        
        viewModelScope.launch(Dispatchers.IO + globalCoroutineExceptionHandler) {
            // Each observer runs in its own IO coroutine, so one that suspends for good does not
            // hold up the others.
            AppConfigObserver(application, this@MainViewModel).observe()
        }

        viewModelScope.launch(Dispatchers.IO + globalCoroutineExceptionHandler) {
            WebSectionsObserver(application, this@MainViewModel).observe()
        }

        viewModelScope.launch(Dispatchers.IO) {
            KidsPlaylistObserver(application, this@MainViewModel).observe()
        }

        viewModelScope.launch(Dispatchers.IO) {
            QuranPlaylistObserver(application, this@MainViewModel).observe()
        }

        viewModelScope.launch(Dispatchers.IO) {
            SleepVideosObserver(application, this@MainViewModel).observe()
        }

        viewModelScope.launch(Dispatchers.IO) {
            observeIslamicAdhkar(application, this@MainViewModel)
        }

        viewModelScope.launch(Dispatchers.IO) {
            observeQuranReciters(application, this@MainViewModel)
        }

        viewModelScope.launch(Dispatchers.IO) {
            observeIslamicLibrary(application)
        }

        viewModelScope.launch(Dispatchers.IO) {
            runAdhanTicker(application)
        }

        viewModelScope.launch(Dispatchers.IO) {
            scheduleInitialAdhanAlarms(application)
        }
        // Periodic Subscription Expiration Checker (forces a local logout once the subscription has expired)
        viewModelScope.launch(Dispatchers.IO) {
            // The check waits before running, so the first check comes 60 s after construction and
            // then one follows every minute. Catching Throwable also catches the
            // CancellationException that delay throws when the scope is cancelled, but isActive is
            // then false and the loop ends.
            while (isActive) {
                try {
                    delay(60000) // Check every 60 seconds
                    if (mainServerRepository.isLoggedIn() && mainServerRepository.isSubscriptionExpired()) {
                        Log.w(TAG, "Periodic checker detected expired subscription")
                        forceLogoutDueToExpiration(com.example.R.string.error_expired)
                    }
                } catch (ex: Throwable) {
                    Log.w(TAG, "Subscription ticker check error: ${ex.message}")
                }
            }
        }

        // -------------------------------------------------------------------------
        // STARTUP SESSION & CACHE LOADER
        // Restores the saved session, loads the offline Room cache if there is one
        // and then validates the credentials in the background.
        // -------------------------------------------------------------------------
        viewModelScope.launch(Dispatchers.IO + globalCoroutineExceptionHandler) {
            // Restores the session found at startup. A user who is logged in without a username
            // goes to LOGIN, and a locally expired subscription forces the logout. A cache with
            // live channels or movies is applied on Main, while an empty cache only routes HOME;
            // in both cases the credentials are rechecked with the server. With no cache the user
            // is routed HOME, and content reloads only if the first full sync already ran.
            try {
                val username = mainServerRepository.getSavedUsername()
                val password = mainServerRepository.getSavedPassword()
                val isLoggedIn = mainServerRepository.isLoggedIn()
                
                if (isLoggedIn) {
                    if (username.isNullOrBlank()) {
                        _currentScreen.value = Screen.LOGIN
                    } else {
                        // Overwrites the initializer's value, which was null if the subscription
                        // looked expired; the next branch logs out in that case anyway.
                        _savedUser.value = username
                        
                        // Check expiry locally first
                        if (mainServerRepository.isSubscriptionExpired()) {
                            Log.w(TAG, "Startup check: saved subscription is locally expired")
                            forceLogoutDueToExpiration(com.example.R.string.error_expired)
                        } else if (mainServerRepository.hasCachedContent()) {
                            Log.i(TAG, "Startup: Found offline Room cache! Loading immediately for instant launch...")
                            val cachedData = mainServerRepository.loadCachedContent()
                            // A cache holding only series counts as empty here: nothing is applied
                            // and the screen simply goes HOME.
                            if (cachedData.liveChannels.isEmpty() && cachedData.movies.isEmpty()) {
                                // Cached content is empty: go straight to HOME.
                                routeStartupToHome()
                            } else {
                                // applyCachedContent is called on Main, so the published lists
                                // change on the UI thread while this loader stays on IO.
                                withContext(Dispatchers.Main) {
                                    applyCachedContent(cachedData)
                                }
                            }
                            // After loading cached items, verify credentials in background
                            checkAndValidateSessionInBackground(username, password ?: "gtgrsser")
                        } else {
                            // No cache: route to HOME and, if the first full sync was already done,
                            // reload the M3U content.
                            routeStartupToHome()
                            // forceRefresh true skips the cache check and both early returns of
                            // loadM3uContent, and showLoadingIndicator false leaves the loading
                            // flag untouched. If the first sync has not run, no load starts here.
                            if (mainServerRepository.isFirstLoginSyncDone()) {
                                loadM3uContent(true, false)
                            }
                        }
                    }
                } else {
                    _currentScreen.value = Screen.LOGIN
                }
            } catch (e: Throwable) {
                // On failure only a logged-out user is sent to LOGIN. A logged-in user keeps the
                // screen the initializer chose, with nothing loaded.
                Log.e(TAG, "Exception during startup init data load: ${e.message}", e)
                if (!mainServerRepository.isLoggedIn()) {
                    _currentScreen.value = Screen.LOGIN
                }
            }
        }

        // Collects on the main dispatcher. Each favorites emission rebuilds the live groups (see
        // FavoritesCollector).
        viewModelScope.launch {
            favoritesList.collect(FavoritesCollector(this@MainViewModel))
        }

            // Emits when movies, categories, favorites or continue-watching change. The values are
            // packed into a MovieDataBundle so the filter combine can take them as one argument.
            val movieDataFlow = combine(_movies, _allCategories, favoritesList, continueWatchingList) { movies, categories, favorites, cw ->
                buildMovieDataBundle(movies, categories, favorites, cw)
            }
            // The wait depends on the latest query: more than two characters wait 250 ms, fewer
            // wait 60 ms. For example, "ab" is applied after 60 ms of quiet and "abc" after 250
            // ms.
            val movieSearchFlow = _movieSearchQuery.debounce { query ->
                if (query.length > 2) 250L else 60L
            }
            // Filtering runs on Dispatchers.Default, off the main thread, for as long as
            // viewModelScope lives.
            viewModelScope.launch(Dispatchers.Default) {
                observeMovieFilters(movieDataFlow, movieSearchFlow)
            }

            val seriesDataFlow = combine(_series, _allCategories, favoritesList, continueWatchingList) { series, categories, favorites, cw ->
                seriesDataBundle(series, categories, favorites, cw)
            }
            val seriesSearchFlow = _seriesSearchQuery.debounce { query ->
                if (query.length > 2) 250L else 60L
            }
            viewModelScope.launch(Dispatchers.Default) {
                observeSeriesFilters(seriesDataFlow, seriesSearchFlow)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Fatal exception in MainViewModel init block: ${e.message}", e)
        }
    }

    // Helper to show toast safely on main thread
    fun showToastMessage(message: String) {
        // Posts to the main looper, so any thread may call it. Both the post and the toast are
        // wrapped in runCatching, so a failure shows nothing and throws nothing.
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
        // Copies the application configuration, sets the locale from the language tag in _language
        // and reads the string through a context built from that configuration. For "ar" this
        // returns the Arabic resource when one exists. Any failure falls back to the string in the
        // application's current locale. A new configuration context is built on every call.
        return runCatching {
            val lang = _language.value
            val config = android.content.res.Configuration(getApplication<Application>().resources.configuration)
            config.setLocale(java.util.Locale.forLanguageTag(lang))
            val localizedContext = getApplication<Application>().createConfigurationContext(config)
            localizedContext.getString(resId)
        }.getOrElse { getApplication<Application>().getString(resId) }
    }

    fun setLastFocusedHomeCategory(categoryId: String) {
        if (categoryId.isNotBlank()) {
            _lastFocusedHomeCategory.value = categoryId
        }
    }

    /**
     * Writes the repository first and the flows after, on the calling thread. If a repository
     * write throws, the flows keep their old values while the earlier writes stay saved.
     */
    fun saveKidsModeSettings(enabled: Boolean, pin: String, allowedSections: Set<String>) {
        mainServerRepository.setKidsModeEnabled(enabled)
        mainServerRepository.setKidsModePin(pin)
        mainServerRepository.setAllowedKidsSections(allowedSections)

        _isKidsModeEnabled.value = enabled
        _kidsModePin.value = pin
        _allowedKidsSections.value = allowedSections
    }

    /**
     * Collects the library until the flow ends or fails, and each emission replaces
     * _islamicLibrary. Errors are logged under their own tag. Each call starts a new collection.
     */
    fun refreshIslamicLibrary() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                FirebaseRepository.observeIslamicLibrary(getApplication())
                    .collect { items ->
                        _islamicLibrary.value = items
                    }
            } catch (e: Throwable) {
                Log.e("FirebaseError", "refreshIslamicLibrary error: ${e.message}", e)
            }
        }
    }

    fun getSleepVideoUrl(type: SleepItemType): String {
        val rawUrl = _sleepVideos.value.getUrlForType(type).trim().removeSurrounding("\"").removeSurrounding("'")
        if (rawUrl.isNotBlank()) {
            val explicitProtocols = listOf("http://", "https://", "rtsp://", "content://", "file://")
            return if (explicitProtocols.any { rawUrl.startsWith(it) }) {
                rawUrl
            } else {
                "https://$rawUrl"
            }
        }
        return type.fallbackVideoUrl
    }

    fun resetManualUpdateState() {
        _isManualUpdating.value = false
        _manualUpdateState.value = ManualUpdateState.Idle
    }

    // The home screen's manual update dialog closes itself; this only resets the update state.
    fun resetManualUpdate(showDialog: Boolean = false) = resetManualUpdateState()

    fun isFirstLoginSyncDone(): Boolean = mainServerRepository.isFirstLoginSyncDone()

    /**
     * Checks subscription expiry, forcing a logout if the account has expired.
     * Returns false when not logged in or expired.
     */
    fun checkAndEnforceSubscriptionStatus(): Boolean {
        if (!mainServerRepository.isLoggedIn()) return false
        val isExpired = mainServerRepository.isSubscriptionExpired()
        // The logout is only launched here, so false is returned before the screen switches to
        // LOGIN.
        if (isExpired) {
            Log.w(TAG, "checkAndEnforceSubscriptionStatus detected expired subscription")
            forceLogoutDueToExpiration(R.string.error_expired)
            return false
        }
        return true
    }

    /**
     * The message is localized now, in the current language. Everything else is launched on Main,
     * so any thread may call this: stop playback, clear the saved session on IO, then empty the
     * catalogs, searches, selections and loading flags. The error pair is set just before LOGIN is
     * shown with an empty history, so LOGIN opens showing it.
     */
    fun forceLogoutDueToExpiration(errorResId: Int) {
        val errorMsg = getLocalizedString(errorResId)
        Log.w(TAG, "Force logging out user due to expired subscription or invalid auth: $errorMsg")
        viewModelScope.launch(Dispatchers.Main) {
            // Called without progress, so nothing is saved. It clears the playing fields, and the
            // screen it picks is overwritten below.
            stopPlayback()
            _adhanPrayerToPlay.value = null
            withContext(Dispatchers.IO) {
                // The main-thread state below changes only after this IO call returns.
                mainServerRepository.clearUserSession()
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
            screenBackStack.clear()
            previousScreen = Screen.LOGIN
            _currentScreen.value = Screen.LOGIN
        }
    }

    /** The startup loader's route to HOME; an adhan that the launch intent started stays on screen. */
    internal fun routeStartupToHome() = _currentScreen.update { if (it == Screen.ADHAN_PLAYER) it else Screen.HOME }

    /**
     * Repeat triggers while the adhan screen is showing are ignored, so this method never stores
     * ADHAN_PLAYER in previousScreen. From LOGIN or PLAYER, previousScreen is kept as it is. From
     * the player it still names the screen before playback, so dismissAdhan returns there while
     * the playing fields stay set.
     */
    fun triggerAdhan(prayerName: String) {
        Log.i(TAG, "Triggering Adhan interrupt for: $prayerName")
        val current = _currentScreen.value
        if (current != Screen.ADHAN_PLAYER) {
            if (current != Screen.LOGIN && current != Screen.PLAYER) {
                previousScreen = current
            }
            _adhanPrayerToPlay.value = prayerName
            _currentScreen.value = Screen.ADHAN_PLAYER
        }
    }

    /**
     * Falls back to HOME when previousScreen is ADHAN_PLAYER or LOGIN, as it is after a logout.
     */
    fun dismissAdhan() {
        Log.i(TAG, "Dismissing Adhan player")
        _adhanPrayerToPlay.value = null
        val returnScreen = if (previousScreen != Screen.ADHAN_PLAYER && previousScreen != Screen.LOGIN) previousScreen else Screen.HOME
        _currentScreen.value = returnScreen
    }

    /**
     * Navigating to the current screen does nothing. Leaving LOGIN, PLAYER or ADHAN_PLAYER records
     * nothing. Leaving any other screen stores it in previousScreen and, unless the target is
     * HOME, pushes it when it is not already on top. Example: going from HOME to A to B leaves the
     * stack [HOME, A], and navigateBack from B shows A.
     */
    fun navigateTo(screen: Screen) {
        if (_currentScreen.value != screen) {
            val current = _currentScreen.value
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

    /**
     * Removes every KIDS entry, not only the top one, so navigateBack can no longer land on that
     * screen.
     */
    fun consumeKidsNavigationEvent() {
        screenBackStack.removeAll { it == Screen.KIDS }
    }

    /**
     * Returns true when it handled back. It first closes the adhan or stops the player. Otherwise
     * it pops entries, skipping the current screen, PLAYER, ADHAN_PLAYER and LOGIN. Once the stack
     * is exhausted, any screen other than HOME and LOGIN goes to HOME. false means the app is at
     * HOME or LOGIN with nothing left, which the caller handles.
     */
    fun navigateBack(): Boolean {
        if (_currentScreen.value == Screen.ADHAN_PLAYER) {
            dismissAdhan()
            return true
        }
        if (_currentScreen.value == Screen.PLAYER) {
            stopPlayback()
            return true
        }
        while (screenBackStack.isNotEmpty()) {
            val prev = screenBackStack.removeLast()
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
        return false
    }

    /**
     * Rechecks the saved credentials with the server after cached content is shown. On success
     * with a live subscription, it saves the returned username, password and expiry and updates
     * _savedExpDate; if the subscription is expired, it logs out. A refusal logs out only for the
     * expired or disabled error, and a missing error id counts as expired. Any other refusal, and
     * any exception, keeps the session.
     */
    private fun checkAndValidateSessionInBackground(user: String, pass: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = mainServerRepository.authenticateGateway(user, pass)
                if (result.isSuccess) {
                    if (mainServerRepository.isSubscriptionExpired(result.expDate)) {
                        Log.w(TAG, "Background sync: server reported expired subscription")
                        forceLogoutDueToExpiration(R.string.error_expired)
                    } else {
                        val finalUser = result.realUsername ?: user
                        val finalPass = result.realPassword ?: pass
                        mainServerRepository.saveUserSession(finalUser, finalPass, result.expDate)
                        _savedExpDate.value = result.expDate
                    }
                } else {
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

    /**
     * Publishes a full content set. Live categories whose names ContentGateway excludes are
     * dropped. Channels are dropped too when their categoryId equals an excluded category's id,
     * that id without "live_", or its remote id. Both local ids and non-blank remote ids map to
     * the category name in _categoriesMap. The live lists must be set before rebuildLiveGroups and
     * updateFilteredLiveChannelsInternal run, because both read them.
     */
    internal fun applyLoadedContent(
        categories: List<Category>,
        liveStreams: List<LiveChannel>,
        sortedMovies: List<Movie>,
        sortedSeries: List<Series>
    ) {
        val excludedLiveCats = categories.filter { it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name) }
        // Example: an excluded category with id "live_12" and remote id "12" gives the set
        // {"live_12", "12"}, so channels filed under either id are removed.
        val excludedCatIds = excludedLiveCats.flatMap { listOf(it.id, it.id.removePrefix("live_"), it.remote_category_id) }.toSet()

        val filteredCats = categories.filter { !(it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name)) }
        _allCategories.value = filteredCats

        val catMap = mutableMapOf<String, String>()
        filteredCats.forEach { cat ->
            catMap[cat.id] = cat.name
            if (cat.remote_category_id.isNotBlank()) {
                catMap[cat.remote_category_id] = cat.name
            }
        }
        _categoriesMap.value = catMap

        _cachedLiveCats = filteredCats.filter { it.type == "live" }

        // Filter out channels belonging to excluded live categories
        val filteredLiveStreams = if (excludedCatIds.isNotEmpty()) {
            liveStreams.filter { it.categoryId !in excludedCatIds }
        } else {
            liveStreams
        }

        val grouped = filteredLiveStreams.groupBy { it.categoryId }
        _liveChannelsByCategory.value = grouped
        _liveChannels.value = filteredLiveStreams

        _movies.value = sortedMovies
        _series.value = sortedSeries

        rebuildLiveGroups()
        updateFilteredLiveChannelsInternal()
    }

    /**
     * Reapplies the exclusion rule to what is already in memory, without a network call.
     * Categories excluded earlier are already missing from _allCategories, and channels removed
     * now are gone from _liveChannels, so only a reload brings them back. Does nothing when no
     * categories are loaded.
     */
    internal fun applyDynamicFilterUpdate() {
        val currentCats = _allCategories.value
        if (currentCats.isEmpty()) return

        // Filter out excluded live categories dynamically
        val excludedCats = currentCats.filter { it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name) }
        val excludedCatIds = excludedCats.flatMap { listOf(it.id, it.id.removePrefix("live_"), it.remote_category_id) }.toSet()

        val filteredCats = currentCats.filter {
            !(it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name))
        }

        // 1. Update categories map
        _allCategories.value = filteredCats
        val newCategoriesMap = mutableMapOf<String, String>()
        filteredCats.forEach { cat ->
            newCategoriesMap[cat.id] = cat.name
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

        // A non-forced call returns while a load is running. A forced call always starts, so two
        // loads can run at once.
        if (isLoadingContent && !forceRefresh) return

        viewModelScope.launch(Dispatchers.IO) {
            isLoadingContent = true
            if (showLoadingIndicator) {
                _isM3uLoading.value = true
            }
            _m3uError.value = null
            try {
                // A forced refresh skips the cache. A cache with neither live channels nor movies
                // falls through to the network path below.
                if (!forceRefresh && mainServerRepository.hasCachedContent()) {
                    Log.d(TAG, "Restoring content from local Room Database Cache...")
                    val cachedData = mainServerRepository.loadCachedContent()
                    if (cachedData.liveChannels.isNotEmpty() || cachedData.movies.isNotEmpty()) {
                        withContext(Dispatchers.Main) {
                            applyCachedContent(cachedData)
                        }
                        // Leaving the launch this way still runs the finally block, which clears
                        // both loading flags.
                        return@launch
                    }
                }

                // If no cache or forced refresh or empty cache, check expiration and fetch!
                if (mainServerRepository.isSubscriptionExpired()) {
                    Log.w(TAG, "Subscription expired based on timestamp")
                    forceLogoutDueToExpiration(R.string.error_expired)
                    return@launch
                }

                val savedUser = _savedUser.value ?: mainServerRepository.getSavedUsername() ?: ""
                val savedPass = mainServerRepository.getSavedPassword()?.ifBlank { "PLACEHOLDER_PASSWORD" } ?: "PLACEHOLDER_PASSWORD"
                Log.d(TAG, "Loading content from network for user: $savedUser...")

                if (savedUser.isNotBlank()) {
                    // Runs the network sync and waits for it to finish.
                    coroutineScope {
                        fetchM3uContent(this@MainViewModel, savedUser, savedPass)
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

    /**
     * Builds the group list for live TV. It starts with "tous" holding every channel and "favoris"
     * holding the favorite count, even when that count is 0. Then comes each non-excluded live
     * category that has channels, in _cachedLiveCats order. A channel counts as a favorite when
     * its trimmed lowercase name or stream URL matches a favorite, or when its id matches a
     * favorite title.
     */
    internal fun rebuildLiveGroups() {
        val allCh = _liveChannels.value
        val cats = _cachedLiveCats

        // Compter les chaînes par categoryId
        val categoryCounts = mutableMapOf<String, Int>()
        for (ch in allCh) {
            categoryCounts[ch.categoryId] = (categoryCounts[ch.categoryId] ?: 0) + 1
        }

        val favorites = favoritesList.value
        val favTitles = favorites.map { it.title.trim().lowercase() }.toSet()
        val favUrls = favorites.mapNotNull { it.streamUrl?.trim()?.lowercase() }.filter { it.isNotBlank() }.toSet()

        val favCount = allCh.count { ch ->
            val cleanName = ch.name.trim().lowercase()
            val chUrl = ch.streamUrl?.trim()?.lowercase()
            when {
                favTitles.contains(cleanName) -> true
                chUrl != null && favUrls.contains(chUrl) -> true
                else -> favTitles.contains(ch.id.trim().lowercase())
            }
        }

        val groups = mutableListOf<LiveGroup>()
        groups.add(LiveGroup("tous", "Tous", allCh.size))
        groups.add(LiveGroup("favoris", "Favoris", favCount))

        for (cat in cats) {
            if (!ContentGateway.isLiveCategoryExcluded(cat.name)) {
                // A category's group id is its remote id when set, else its local id, and its
                // count adds the channels filed under both. Example: a category with id "live_5"
                // and remote id "5", with three channels under "5" and two under "live_5", gives
                // group "5" with count 5.
                val catId = cat.remote_category_id?.takeIf { it.isNotBlank() } ?: cat.id
                val c1 = categoryCounts[catId] ?: 0
                val c2 = if (cat.id != catId) (categoryCounts[cat.id] ?: 0) else 0
                val c = c1 + c2
                if (c > 0) {
                    groups.add(LiveGroup(catId, cat.name, c))
                }
            }
        }

        _liveGroups.value = groups
    }

    /**
     * Maps blank, "all", "tous" in any case and "0" to "tous", and "favorite" or "favoris" to
     * "favoris". Anything else is trimmed, so " 12 " becomes "12". The list is then refiltered at
     * once.
     */
    fun selectLiveCategory(categoryId: String) {
        val normalized = when {
            categoryId.isBlank() -> "tous"
            categoryId.equals("tous", true) || categoryId.equals("all", true) || categoryId == "0" -> "tous"
            categoryId.equals("favoris", true) || categoryId.equals("favorite", true) -> "favoris"
            else -> categoryId.trim()
        }
        _selectedLiveCategoryId.value = normalized
        updateFilteredLiveChannelsInternal()
    }

    fun searchLiveChannels(query: String) {
        _liveSearchQuery.value = query
        updateFilteredLiveChannelsInternal()
    }

    /**
     * Refilters on Dispatchers.Default. It uses a snapshot of the channels, index, selected id,
     * query and favorites taken when the coroutine starts.
     */
    internal fun updateFilteredLiveChannelsInternal() {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.Default) {
            val allCh = _liveChannels.value
            val catChannels = _liveChannelsByCategory.value
            val catId = _selectedLiveCategoryId.value.trim()
            val query = _liveSearchQuery.value.trim()
            val favorites = favoritesList.value

            val result = when {
                // Favorites use the same name, URL and id matching as rebuildLiveGroups, so this
                // list agrees with the "favoris" count.
                catId.equals("favoris", true) -> {
                    val favTitles = favorites.map { it.title.trim().lowercase() }.toSet()
                    val favUrls = favorites.mapNotNull { it.streamUrl?.trim()?.lowercase() }.filter { it.isNotBlank() }.toSet()
                    allCh.filter { ch ->
                        val cleanName = ch.name.trim().lowercase()
                        val chUrl = ch.streamUrl?.trim()?.lowercase()
                        when {
                            favTitles.contains(cleanName) -> true
                            chUrl != null && favUrls.contains(chUrl) -> true
                            else -> favTitles.contains(ch.id.trim().lowercase())
                        }
                    }
                }
                catId.equals("tous", true) || catId.equals("all", true) || catId == "0" || catId.isBlank() -> allCh
                else -> {
                    // Tries the index under the id as given, then without "live_", then with
                    // "live_", so "live_7" tries "live_7", "7" and "live_7". If none of these has
                    // channels, every channel is scanned and matched case-insensitively, with and
                    // without the prefix.
                    val cleanCatId = catId.removePrefix("live_")
                    // Si aucune liste indexée n'est trouvée (ou si elle est vide), filtrer toutes les chaînes par catégorie
                    (catChannels[catId] ?: catChannels[cleanCatId] ?: catChannels["live_$cleanCatId"])
                        ?.takeIf { it.isNotEmpty() } ?: allCh.filter { ch ->
                        val chCatId = ch.categoryId.trim()
                        chCatId.equals(catId, true) || 
                        chCatId.equals(cleanCatId, true) ||
                        chCatId.removePrefix("live_").equals(cleanCatId, true) ||
                        "live_$chCatId".equals(catId, true)
                    }
                }
            }

            // The query is trimmed first. It matches the channel name case-insensitively or the
            // channel number exactly as typed.
            val filtered = if (query.isBlank()) result else {
                result.filter { ch -> ch.name.contains(query, true) || ch.number.contains(query) }
            }

            _filteredLiveChannels.value = filtered
        }
    }

    /**
     * Only stores the normalized id; unlike selectLiveCategory, it starts no filtering itself.
     * "CATEGORY_ALL_MODAL", "0" and blank count as "ALL", and "continue_watching" and "reprendre"
     * count as "RESUME".
     */
    fun selectMovieCategory(categoryId: String) {
        val normalizedId = when {
            categoryId.isBlank() || categoryId.equals("ALL", true) || categoryId.equals("tous", true) ||
                categoryId == "0" || categoryId.equals("all", true) || categoryId.equals("CATEGORY_ALL_MODAL", true) -> "ALL"
            categoryId.equals("RESUME", true) || categoryId.equals("continue_watching", true) ||
                categoryId.equals("reprendre", true) -> "RESUME"
            categoryId.equals("FAVORITE", true) || categoryId.equals("favoris", true) -> "FAVORITE"
            else -> categoryId.trim()
        }
        _selectedMovieCategoryId.value = normalizedId
    }

    fun onMovieSearchQueryChanged(query: String) {
        _movieSearchQuery.value = query
    }

    fun clearMovieSearch() {
        _movieSearchQuery.value = ""
    }


    /**
     * Uses the same normalization as selectMovieCategory and stores the id for the series filter.
     */
    fun selectSeriesCategory(categoryId: String) {
        val normalizedId = when {
            categoryId.isBlank() || categoryId.equals("ALL", true) || categoryId.equals("tous", true) ||
                categoryId == "0" || categoryId.equals("all", true) || categoryId.equals("CATEGORY_ALL_MODAL", true) -> "ALL"
            categoryId.equals("RESUME", true) || categoryId.equals("continue_watching", true) ||
                categoryId.equals("reprendre", true) -> "RESUME"
            categoryId.equals("FAVORITE", true) || categoryId.equals("favoris", true) -> "FAVORITE"
            else -> categoryId.trim()
        }
        _selectedSeriesCategoryId.value = normalizedId
    }

    fun onSeriesSearchQueryChanged(query: String) {
        _seriesSearchQuery.value = query
    }

    fun clearSeriesSearch() {
        _seriesSearchQuery.value = ""
    }

    // Filtered lists
    internal fun filterMoviesInternal(
        movies: List<Movie>,
        allCategories: List<Category>,
        favoritesList: List<Favorite>,
        continueWatchingList: List<ContinueWatching>,
        selectedCategoryId: String,
        searchQuery: String
    ): List<Movie> {
        // Works in three steps: build the resume and favorite lists, pick a list by the selected
        // category, then apply the search and the shared sort. The resume and favorite lists are
        // built on every call, even when another category is selected.
        val movieCategories = allCategories.filter {
            it.type == "movies"
        }.distinctBy { it.id.trim() }

        // Resume entries typed movie or vod, deduplicated and newest first. A catalog movie whose
        // title matches a record is used as it is. Other records become minimal Movie objects with
        // a fixed rating of 4.8, using the stream URL as id when the record id is blank. The
        // result follows record order: records "B" then "A", with only "A" in the catalog, give [B
        // built from its record, A from the catalog].
        val movieResumeList = continueWatchingList.filter {
            it.type.equals("movie", ignoreCase = true) || it.type.equals("vod", ignoreCase = true)
        }.distinctBy { it.id.ifBlank { it.title.trim().lowercase() } }.sortedByDescending { it.lastWatchedTime }.let { resumeMovies ->
            val resumeTitles = resumeMovies.map { it.title.trim().lowercase() }.toSet()

            // 1. Existing movies in the list
            val existingResume = movies.filter { m ->
                resumeTitles.contains(m.title.trim().lowercase())
            }.distinctBy { it.title.trim().lowercase() }

            // 2. Synthesized movies from resume records
            val synthesizedResume = resumeMovies.filter { r ->
                existingResume.none { it.title.equals(r.title, ignoreCase = true) }
            }.map { r ->
                Movie(
                    id = if (r.id.isBlank()) r.streamUrl else r.id,
                    title = r.title,
                    poster = r.posterUrl,
                    rating = "4.8",
                    stream_url = r.streamUrl
                )
            }.distinctBy { it.title.trim().lowercase() }

            // 3. Combine, keeping the order of the resume records
            (existingResume + synthesizedResume).distinctBy { it.title.trim().lowercase() }
                .sortedBy { m ->
                    resumeMovies.indexOfFirst { it.title.equals(m.title, ignoreCase = true) }.let { idx ->
                        if (idx == -1) Int.MAX_VALUE else idx
                    }
                }
        }

        // Favorite movies are the catalog entries whose titles match, followed by minimal Movies
        // built from the other favorites with the title as id. Catalog matches are not
        // deduplicated by title first, so two catalog movies with the same title and different ids
        // both stay.
        val moviesFavorisList = favoritesList.filter {
            it.type.equals("movie", ignoreCase = true) || it.type.equals("vod", ignoreCase = true)
        }.let { favMovies ->
            val favTitles = favMovies.map { it.title.trim().lowercase() }.toSet()

            // 1. Existing movies
            val existingFav = movies.filter { m ->
                favTitles.contains(m.title.trim().lowercase())
            }

            // 2. Synthesized movies
            val synthesizedFav = favMovies.filter { f ->
                existingFav.none { it.title.equals(f.title, ignoreCase = true) }
            }.map { f ->
                Movie(
                    id = f.title,
                    title = f.title,
                    poster = f.imageUrl,
                    rating = f.rating ?: "4.8",
                    stream_url = f.streamUrl ?: ""
                )
            }

            (existingFav + synthesizedFav).distinctBy { it.id.ifBlank { it.title } }
        }

        // Accepts both normalized ids and raw aliases. "ALL", "tous", "0" and blank fall through
        // to the whole catalog.
        val filteredByCategory = if (selectedCategoryId.trim().equals("RESUME", ignoreCase = true) || selectedCategoryId.trim().equals("continue_watching", ignoreCase = true)) {
            movieResumeList
        } else if (selectedCategoryId.trim().equals("FAVORITE", ignoreCase = true) || selectedCategoryId.trim().equals("favoris", ignoreCase = true)) {
            moviesFavorisList
        } else if (selectedCategoryId.isNotBlank() && !selectedCategoryId.trim().equals("ALL", ignoreCase = true) && !selectedCategoryId.trim().equals("tous", ignoreCase = true) && selectedCategoryId.trim() != "0") {
            // The category can be found by id, remote id or name, in any case. When none matches,
            // only the selected id and its prefix-stripped form are compared.
            val targetCategory = movieCategories.firstOrNull {
                val sCatId = selectedCategoryId.trim()

                it.id.equals(sCatId, ignoreCase = true) || it.remote_category_id.equals(sCatId, ignoreCase = true) || it.name.equals(sCatId, ignoreCase = true)
            }

            val targetId = selectedCategoryId.trim().lowercase()
            val targetRemId = targetCategory?.remote_category_id?.trim()?.lowercase() ?: ""
            // Strips "vod_" and then "movies_", so "vod_12", "movies_12" and "vod_movies_12" all
            // give "12".
            val targetClean = selectedCategoryId.trim().removePrefix("vod_").removePrefix("movies_").trim().lowercase()

            val targetName = targetCategory?.name?.trim()?.lowercase() ?: ""

            movies.filter { item ->
                val mCatId = item.category_id.trim().lowercase()
                val mClean = mCatId.removePrefix("vod_").removePrefix("movies_").trim()

                // A movie matches on equal ids, equal stripped ids, the category's remote id, or a
                // category_id equal to the category name.
                val matchExact = mCatId == targetId || mClean == targetClean || (targetRemId.isNotBlank() && (mCatId == targetRemId || mClean == targetRemId)) || (targetName.isNotBlank() && mCatId == targetName)

                if (matchExact) true
                else {
                    // A comma list such as "vod_3, 12" matches when any stripped part equals the
                    // stripped target or the remote id. Names are not compared here.
                    if (mCatId.contains(",")) {
                        val catParts = mCatId.split(",").map { it.trim().removePrefix("vod_").removePrefix("movies_") }
                        catParts.any { it == targetClean || (targetRemId.isNotBlank() && it == targetRemId) }
                    } else {
                        false
                    }
                }
            }
        } else {
            movies
        }

        // The query is trimmed and matched case-insensitively against titles, so "  bat " finds
        // "Combat".
        val filteredBySearch = if (searchQuery.isBlank()) {
            filteredByCategory
        } else {
            val trimmedQuery = searchQuery.trim()
            filteredByCategory.filter { it.title.contains(trimmedQuery, ignoreCase = true) }
        }

        // Every branch, resume and favorites included, goes through sortMoviesBy2026Priority
        // before returning.
        return sortMoviesBy2026Priority(filteredBySearch)
    }

    internal fun filterSeriesInternal(
        seriesList: List<Series>,
        allCategories: List<Category>,
        favoritesList: List<Favorite>,
        continueWatchingList: List<ContinueWatching>,
        selectedCategoryId: String,
        searchQuery: String
    ): List<Series> {
        // Mirrors filterMoviesInternal for series, with three differences. Resume records match
        // and deduplicate on seriesTitle when it is present. The prefix stripped is "series_".
        // Series built from favorites carry no stream URL.
        val seriesCategories = allCategories
            .asSequence()
            .filter { it.type == "series" }
            .distinctBy { it.id.trim() }
            .toList()

        // ⭐ Séries en cours de lecture — issues de continueWatchingList
        val seriesContinueList = continueWatchingList
            .asSequence()
            .filter { it.type.equals("series", ignoreCase = true) }
            .distinctBy { cw ->
                // Clé de dédoublonnage : id si renseigné, sinon seriesTitle normalisé
                // Permet d'afficher CHAQUE série de façon unique
                if (cw.id.isNotBlank()) cw.id
                else (cw.seriesTitle ?: cw.title).trim().lowercase()
            }
            .sortedByDescending { it.lastWatchedTime }   // Les plus récentes en premier = priorité
            .toList()

        // Récupération des objets Series depuis :
        // 1. seriesList (si la série y figure)
        // 2. Fallback : construire un objet minimal depuis les données de reprise (titre + affiche + streamUrl)
        val seriesContinueByTitle = seriesContinueList
            .map { (it.seriesTitle ?: it.title).trim().lowercase() }
            .toSet()

        // D'abord chercher dans seriesList (objets complets)
        val seriesContinueFull = seriesList
            .filter { it.title.trim().lowercase() in seriesContinueByTitle }
            .distinctBy { it.title.trim().lowercase() }

        // Pour les séries non trouvées dans seriesList : construire depuis les données de reprise
        val seriesContinueFallback = seriesContinueList
            .filter { cw ->
                val resumeTitle = cw.seriesTitle ?: cw.title
                seriesContinueFull.none { it.title.equals(resumeTitle, ignoreCase = true) }
            }
            .map { cw ->
                // Construire un Series minimal depuis les données de reprise
                Series(
                    id = cw.id.ifBlank { cw.streamUrl },
                    series_id = cw.id.ifBlank { cw.streamUrl },
                    title = cw.seriesTitle ?: cw.title,
                    poster = cw.posterUrl,
                    rating = "4.8",
                    stream_url = cw.streamUrl
                )
            }
            .distinctBy { it.title.trim().lowercase() }

        // Fusionner : objets complets en priorité + fallback pour les séries absentes
        val seriesResumeList = (seriesContinueFull + seriesContinueFallback)
            .distinctBy { it.title.trim().lowercase() }
            .sortedBy { s -> seriesContinueList.indexOfFirst {
                val t = (it.seriesTitle ?: it.title)
                t.equals(s.title, ignoreCase = true)
            }.let { if (it == -1) Int.MAX_VALUE else it } }   // tri selon l'ordre de la liste de reprise

        // ⭐ Favoris séries : objets complets depuis seriesList, sinon objets minimaux
        // construits depuis les favoris (titre + image + note).
        val seriesFavoritesDb = favoritesList
            .filter { it.type.equals("series", ignoreCase = true) }

        // D'abord : chercher l'objet Series complet dans seriesList (pour avoir series_id, etc.)
        val seriesFavoritesByTitle = seriesFavoritesDb
            .map { it.title.trim().lowercase() }
            .toSet()

        // Unlike the movie favorites, catalog matches here are deduplicated by title.
        val seriesFavoritesFull = seriesList
            .filter { it.title.trim().lowercase() in seriesFavoritesByTitle }
            .distinctBy { it.title.trim().lowercase() }

        // Ensuite : fallback — construire un objet Series minimal depuis les favoris.
        val seriesFavoritesFallback = seriesFavoritesDb
            .filter { fav -> seriesFavoritesFull.none { it.title.equals(fav.title, ignoreCase = true) } }
            .map { fav ->
                Series(
                    id = fav.title,
                    series_id = fav.title,
                    title = fav.title,
                    poster = fav.imageUrl,
                    rating = fav.rating ?: "4.8"
                )
            }
            .distinctBy { it.title.trim().lowercase() }

        // Fusionner : objets complets d'abord, puis fallback pour les séries absentes de seriesList
        val seriesFavorites = (seriesFavoritesFull + seriesFavoritesFallback)
            .distinctBy { it.title.trim().lowercase() }

        val normCatId = selectedCategoryId.trim()
        
        val filteredByCategory = when {
            normCatId.equals("RESUME", ignoreCase = true) ||
                normCatId.equals("continue_watching", ignoreCase = true) -> seriesResumeList
            normCatId.equals("FAVORITE", ignoreCase = true) ||
                normCatId.equals("favoris", ignoreCase = true) -> seriesFavorites
            normCatId.isNotBlank() && !normCatId.equals("ALL", ignoreCase = true) &&
                !normCatId.equals("tous", ignoreCase = true) && normCatId != "0" -> {
                val matchedCat = seriesCategories.find {
                    it.id.equals(normCatId, ignoreCase = true) ||
                        it.remote_category_id.equals(normCatId, ignoreCase = true) ||
                        it.name.equals(normCatId, ignoreCase = true)
                }
                val targetCatId = normCatId.lowercase()
                val targetRemoteId = matchedCat?.remote_category_id?.trim()?.lowercase() ?: ""
                // "series_8" becomes "8", and the same stripped form is compared against each
                // series' category_id.
                val rawIdWithoutPrefix = normCatId.removePrefix("series_").trim().lowercase()
                val targetCatName = matchedCat?.name?.trim()?.lowercase() ?: ""
                
                seriesList.filter { s ->
                    val sCatId = s.category_id.trim().lowercase()
                    val sCatIdWithoutPrefix = sCatId.removePrefix("series_").trim()
                    
                    val matches = sCatId == targetCatId ||
                        sCatIdWithoutPrefix == rawIdWithoutPrefix ||
                        (targetRemoteId.isNotBlank() && (sCatId == targetRemoteId || sCatIdWithoutPrefix == targetRemoteId)) ||
                        (targetCatName.isNotBlank() && sCatId == targetCatName)
                        
                    if (matches) return@filter true
                    
                    // A comma list such as "series_2, 8" matches when any stripped part equals the
                    // target or the remote id.
                    if (sCatId.contains(",")) {
                        val ids = sCatId.split(",").map { it.trim().removePrefix("series_") }
                        val matchesMulti = ids.any {
                            it == rawIdWithoutPrefix ||
                                (targetRemoteId.isNotBlank() && it == targetRemoteId)
                        }
                        if (matchesMulti) return@filter true
                    }
                    
                    false
                }
            }
            else -> seriesList
        }
        
        val filteredBySearch = if (searchQuery.isBlank()) {
            filteredByCategory
        } else {
            val query = searchQuery.trim()
            filteredByCategory.filter { it.title.contains(query, ignoreCase = true) }
        }
        
        return sortSeriesBy2026Priority(filteredBySearch)
    }

    /**
     * Clears the current info and raises the loading flag before fetching, so the previous series'
     * episodes are never shown. With no saved username nothing is fetched: the info stays null and
     * the flag drops.
     */
    fun getEpisodes(seriesId: String) {
        val activeSeries = _selectedSeries.value
        // A blank id falls back to the currently selected series
        val sId = seriesId.ifBlank { activeSeries?.series_id ?: activeSeries?.id ?: "" }
        if (sId.isBlank()) return
        _currentSeriesInfo.value = null
        _isSeriesInfoLoading.value = true

        viewModelScope.launch {
            val user = _savedUser.value ?: mainServerRepository.getSavedUsername() ?: ""
            val pass = mainServerRepository.getSavedPassword() ?: "PASSWORD_PLACEHOLDER"
            if (user.isNotBlank()) {
                val info = ContentGateway.fetchSeriesInfo(user, pass, sId)
                _currentSeriesInfo.value = info
            }
            _isSeriesInfoLoading.value = false
        }
    }

    /**
     * Only stores the movie. playMedia uses its stream URL when called without one, and
     * closeMovieDetails clears it.
     */
    fun showMovieDetails(movie: Movie, section: String = movie.section) {
        _selectedMovie.value = movie
    }

    /**
     * Stores the series and its type, then loads episodes by series_id, or by id when series_id is
     * null.
     */
    fun showSeriesDetails(series: Series, type: String = series.section) {
        _selectedSeries.value = series
        _selectedSeriesType.value = type
        getEpisodes(series.series_id ?: series.id ?: "")
    }

    fun closeMovieDetails() {
        _selectedMovie.value = null
    }

    fun closeSeriesDetails() {
        _selectedSeries.value = null
        _currentSeriesInfo.value = null
    }

    // Rewrites stream URLs to the main host, the saved credentials and the required query parameters
    fun sanitizeStreamUrl(rawUrl: String, categoryId: String? = null): String {
        if (rawUrl.isBlank()) return rawUrl
        
        // Left unchanged: URLs on the listed audio host, and URLs starting with http that do not
        // contain "streamhost" and end in .mp3, .m3u8 or .mpd (suffix compared
        // case-insensitively).
        val isExternalStream = rawUrl.contains("mp3quran.net", ignoreCase = true) || (
            rawUrl.startsWith("http") && 
            !rawUrl.contains("streamhost") &&
            (
                rawUrl.endsWith(".mp3", ignoreCase = true) || 
                rawUrl.endsWith(".m3u8", ignoreCase = true) || 
                rawUrl.endsWith(".mpd", ignoreCase = true)
            )
        )
        if (isExternalStream) return rawUrl

        var processed = rawUrl
        
        // 1. Host normalization
        if (processed.contains("streamhost.example")) {
            // The scheme, host and optional port of any streamhost.example host, for example
            // cdn1.streamhost.example with any port, become http with the main host on port 8080.
            // The rest of the URL is kept.
            processed = processed.replace(Regex("https?://[^/]*streamhost\\.example(:[0-9]+)?"), "http://main.streamhost.example:8080")
        }
        
        // 2. Replace the credentials in the stream path with the saved ones
        val pattern4 = Regex("/(live|movie|series)/([^/]+)/([^/]*)/([^/]+)")
        val pattern3 = Regex("/(live|movie|series)/([^/]+)/([^/]+)")
        
        val currentUser = _savedUser.value ?: mainServerRepository.getSavedUsername() ?: ""
        val currentPass = mainServerRepository.getSavedPassword() ?: ""
        
        val finalUser = if (currentUser.isNotBlank()) currentUser else ""
        val finalPass = if (currentPass.isNotBlank()) currentPass else "PASSWORD_PLACEHOLDER"

        if (finalUser.isNotBlank()) {
            // The four-segment form swaps the user and password segments. The three-segment form
            // /type/x/file is rewritten to /type/user/password/file, so it gains a segment. The
            // four-segment form is tried first because the three-segment pattern also matches
            // inside it. With no saved username the path is left alone.
            if (processed.contains(pattern4)) {
                processed = processed.replace(pattern4) { match ->
                    val type = match.groupValues[1]
                    val file = match.groupValues[4]
                    "/$type/$finalUser/$finalPass/$file"
                }
            } else if (processed.contains(pattern3)) {
                processed = processed.replace(pattern3) { match ->
                    val type = match.groupValues[1]
                    val file = match.groupValues[3]
                    "/$type/$finalUser/$finalPass/$file"
                }
            }
        }
        
        // 3. Append the mac and appname query parameters if missing
        if (!processed.contains("mac=", ignoreCase = true)) {
            val macStr = "mac=00:00:00:00:00:00"
            processed = if (processed.contains("?")) "$processed&$macStr" else "$processed?$macStr"
        }
        if (!processed.contains("appname=", ignoreCase = true)) {
            val appNameStr = "appname=Drak+4k+MAX"
            processed = if (processed.contains("?")) "$processed&$appNameStr" else "$processed?$appNameStr"
        }

        return processed
    }

    /**
     * Looks the key up upper-cased and then lower-cased: "Radio" tries "RADIO" and then "radio",
     * so a mixed-case map key never matches. A missing or blank URL gives fallbackUrl.
     */
    fun getWebSectionUrl(sectionKey: String, fallbackUrl: String): String {
        val map = _webSections.value
        val url = map[sectionKey.uppercase()] ?: map[sectionKey.lowercase()]
        return if (!url.isNullOrBlank()) url else fallbackUrl
    }

    /**
     * Tries the trimmed config value, then the section map aliases in turn, then a fixed default.
     * The alias chain stops at the first key present, even one with a blank value, and that blank
     * value then sends the result to the default without trying the later aliases.
     */
    fun getMatchWebUrl(): String {
        val configUrl = _appConfig.value.matchWebUrl.trim()
        if (configUrl.isNotBlank()) return configUrl
        
        val mapUrl = _webSections.value["MATCHES"]
            ?: _webSections.value["matches"]
            ?: _webSections.value["match_web_url"]
            ?: _webSections.value["match"]
            ?: _webSections.value["matches_url"]
        
        if (!mapUrl.isNullOrBlank()) return mapUrl
        
        return "https://www.yalla-shoot.com/"
    }

    /**
     * Computed on every read, in the same order as getMatchWebUrl: config value, map aliases,
     * fixed default.
     */
    val youtubeUrl: String get() {
        val configUrl = _appConfig.value.youtubeUrl.trim()
        if (configUrl.isNotBlank()) return configUrl
        
        val mapUrl = _webSections.value["YOUTUBE"]
            ?: _webSections.value["youtube"]
            ?: _webSections.value["youtube_url"]
        
        if (!mapUrl.isNullOrBlank()) return mapUrl
        
        return "https://www.youtube.com/"
    }

    /**
     * Same lookup order as youtubeUrl, with its own keys.
     */
    val netflixUrl: String get() {
        val configUrl = _appConfig.value.netflixUrl.trim()
        if (configUrl.isNotBlank()) return configUrl
        
        val mapUrl = _webSections.value["NETFLIX"]
            ?: _webSections.value["netflix"]
            ?: _webSections.value["netflix_url"]
        
        if (!mapUrl.isNullOrBlank()) return mapUrl
        
        return "https://www.netflix.com/"
    }

    /**
     * Same lookup order again, here with four alias keys.
     */
    val shahidVipUrl: String get() {
        val configUrl = _appConfig.value.shahidVipUrl.trim()
        if (configUrl.isNotBlank()) return configUrl
        
        val mapUrl = _webSections.value["SHAHID_VIP"]
            ?: _webSections.value["SHAHID"]
            ?: _webSections.value["shahid"]
            ?: _webSections.value["shahid_vip_url"]
        
        if (!mapUrl.isNullOrBlank()) return mapUrl
        
        return "https://shahid.mbc.net/"
    }

    /**
     * Runs on the main dispatcher. It uses url, or else the selected movie's stream URL, and
     * sanitizes it. When startMs is not positive, it looks for a saved position. It then records
     * the screen being left and sets every playing field before switching to PLAYER.
     */
    fun playMedia(
        url: String? = null,
        title: String,
        poster: String? = null,
        type: String? = "movie",
        seriesTitle: String? = null,
        seasonNum: Int? = null,
        episodeNum: Int? = null,
        startMs: Long = 0L,
        streamId: String? = null,
        section: String? = null
    ) {
        viewModelScope.launch {
            val activeMovie = _selectedMovie.value
            val activeSeries = _selectedSeries.value
            
            // Fall back to the selected movie's stream URL
            val rawTargetUrl = url ?: activeMovie?.stream_url
            
            if (rawTargetUrl.isNullOrBlank()) {
                Log.e(TAG, "Could not obtain play link for $title")
                return@launch
            }

            // 1. Sanitize the stream URL before handing it to the player
            val targetUrl = sanitizeStreamUrl(rawTargetUrl)

            // 2. Resume from the progress saved in the continue watching list
            var effectiveStartMs = startMs
            if (effectiveStartMs <= 0L) {
                val historyList = continueWatchingList.value
                // The first matching history entry wins, and the list is newest first. An entry
                // matches on the same raw or sanitized URL, the same title ignoring case, or the
                // same series, season and episode.
                val historyMatch = historyList.firstOrNull { cw ->
                    (cw.streamUrl.isNotBlank() && (cw.streamUrl == rawTargetUrl || cw.streamUrl == targetUrl)) ||
                    (cw.title.equals(title, ignoreCase = true)) ||
                    (seriesTitle != null && cw.seriesTitle?.equals(seriesTitle, ignoreCase = true) == true && cw.seasonNumber == seasonNum && cw.episodeNumber == episodeNum)
                }
                
                // Resumes only past 2 s and before 95 % of a known duration. With a duration of
                // 3,600,000 ms the limit is 3,420,000 ms, so progress 1,000,000 resumes while
                // 3,500,000 starts from 0. A duration of 0 or less allows any position above 2 s.
                if (historyMatch != null && historyMatch.progressMs > 2000L && (historyMatch.durationMs <= 0L || historyMatch.progressMs < historyMatch.durationMs * 0.95)) {
                    effectiveStartMs = historyMatch.progressMs
                    Log.i(TAG, "Resuming '$title' from saved position: ${effectiveStartMs}ms")
                }
            }

            // Starting from PLAYER or LOGIN keeps the earlier previousScreen, so stopPlayback
            // returns to the screen that came before playback.
            if (_currentScreen.value != Screen.PLAYER && _currentScreen.value != Screen.LOGIN) {
                previousScreen = _currentScreen.value
            }
            _playingUrl.value = targetUrl
            _playingTitle.value = title
            _playingPoster.value = poster
            _playingType.value = type
            _playingSeriesTitle.value = seriesTitle
            _playingSeasonNum.value = seasonNum
            _playingEpisodeNum.value = episodeNum
            _playingStartMs.value = effectiveStartMs
            _currentScreen.value = Screen.PLAYER
        }
    }

    /**
     * Reads the playing fields before clearing them. Progress is saved only with a URL, a title
     * and progressMs above 0; the logouts call this with no progress, so nothing is saved.
     * streamUrl overrides the current URL. Afterwards it shows previousScreen, or HOME when that
     * is PLAYER or LOGIN.
     */
    fun stopPlayback(streamUrl: String? = null, progressMs: Long = 0L, durationMs: Long = 0L) {
        val urlToSave = streamUrl ?: _playingUrl.value
        val title = _playingTitle.value
        val poster = _playingPoster.value
        val type = _playingType.value
        val seriesTitle = _playingSeriesTitle.value
        val season = _playingSeasonNum.value
        val episode = _playingEpisodeNum.value

        if (!urlToSave.isNullOrBlank() && progressMs > 0) {
            if (!title.isNullOrBlank()) {
                saveWatchProgress(
                    streamUrl = urlToSave,
                    progressMs = progressMs,
                    durationMs = durationMs,
                    explicitTitle = title,
                    explicitPoster = poster,
                    explicitType = type,
                    explicitSeriesTitle = seriesTitle,
                    explicitSeason = season,
                    explicitEpisode = episode
                )
            }
        }

        _playingUrl.value = null
        _playingTitle.value = null
        _playingPoster.value = null
        _playingStartMs.value = 0L

        // Go back to the previous screen, or Home if that was the player or login
        val targetScreen = if (previousScreen != Screen.PLAYER && previousScreen != Screen.LOGIN) {
            previousScreen
        } else {
            Screen.HOME
        }
        _currentScreen.value = targetScreen
    }

    // Overload taking only progress and duration, for the currently playing URL
    fun stopPlayback(progressMs: Long, durationMs: Long) {
        stopPlayback(_playingUrl.value, progressMs, durationMs)
    }

    /**
     * Saves the position through saveWatchProgress on each call that has a URL, a title and a
     * positive position. Each save launches its own IO write.
     */
    fun updatePlaybackTracking(positionMs: Long, durationMs: Long, status: String, isFinalUpdate: Boolean = false) {
        val urlToSave = _playingUrl.value
        val titleToSave = _playingTitle.value
        if (!urlToSave.isNullOrBlank() && positionMs > 0 && !titleToSave.isNullOrBlank()) {
            saveWatchProgress(
                streamUrl = urlToSave,
                progressMs = positionMs,
                durationMs = durationMs,
                explicitTitle = titleToSave,
                explicitPoster = _playingPoster.value,
                explicitType = _playingType.value,
                explicitSeriesTitle = _playingSeriesTitle.value,
                explicitSeason = _playingSeasonNum.value,
                explicitEpisode = _playingEpisodeNum.value
            )
        }
    }

    /**
     * Builds the entry id from movieId if given; otherwise series use series title, season and
     * episode, and other types use the title, all trimmed and lowercased. Examples: movieId " Tt12
     * " gives "tt12", series "Saga" S2 E5 gives "saga_s2_e5", and movie "Up " gives "up". Series
     * entries are stored with the title "Saga - S2 E5". A missing season or episode counts as 1,
     * and a blank title or "Unknown" saves nothing.
     */
    fun saveWatchProgress(
        streamUrl: String,
        progressMs: Long,
        durationMs: Long,
        explicitTitle: String? = null,
        explicitPoster: String? = null,
        explicitType: String? = null,
        explicitSeriesTitle: String? = null,
        explicitSeason: Int? = null,
        explicitEpisode: Int? = null,
        movieId: String? = null // Catalog internal movie/series ID
    ) {
        if (progressMs <= 0) return
        val title = explicitTitle ?: _playingTitle.value ?: ""
        if (title.isBlank() || title == "Unknown") return

        val poster = explicitPoster ?: _playingPoster.value
        val type = explicitType ?: _playingType.value ?: "movie"
        val seriesTitle = explicitSeriesTitle ?: _playingSeriesTitle.value
        val season = explicitSeason ?: _playingSeasonNum.value ?: 1
        val episode = explicitEpisode ?: _playingEpisodeNum.value ?: 1

        // Unique id of the continue-watching entry
        val uniqueId = when {
            !movieId.isNullOrBlank() -> movieId.trim().lowercase()
            type.equals("series", ignoreCase = true) -> "${(seriesTitle ?: title).trim()}_S${season}_E${episode}".lowercase()
            else -> title.trim().lowercase()
        }

        // The write runs on IO and its errors are only logged; callers get no result.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                writeWatchProgress(
                    uniqueId = uniqueId,
                    streamUrl = streamUrl,
                    title = if (type.equals("series", ignoreCase = true)) "${seriesTitle ?: title} - S${season} E${episode}" else title,
                    poster = poster,
                    currentPos = progressMs,
                    duration = durationMs,
                    type = type,
                    seriesTitle = seriesTitle,
                    seasonNumber = season,
                    episodeNumber = episode
                )
            } catch (e: Exception) {
                Log.e(TAG, "Error saving watch progress: ${e.message}")
            }
        }
    }

    /**
     * Both repository calls run in one IO coroutine, so a failure in the first skips the second.
     */
    fun removeContinueWatchingItem(streamUrl: String, title: String? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                mainServerRepository.removeContinueWatching(streamUrl)
                if (!title.isNullOrBlank() && title != streamUrl) {
                    mainServerRepository.removeContinueWatching(title)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error removing continue watching item: ${e.message}")
            }
        }
    }

    /**
     * The two-argument call resolves to another addLiveFavorite that takes the view model, not to
     * this method, so there is no recursion.
     */
    fun addLiveFavorite(channel: LiveChannel) {
        viewModelScope.launch {
            addLiveFavorite(channel, this@MainViewModel)
        }
    }

    /**
     * Favorites are removed by title here, as in toggleFavorite, so a channel is removed by its
     * name.
     */
    fun removeLiveFavorite(channel: LiveChannel) {
        viewModelScope.launch {
            mainServerRepository.removeFavorite(channel.name)
        }
    }

    /**
     * Checks and acts in one coroutine. An existing title is removed; otherwise a new favorite is
     * saved, with an empty stream URL when none is given.
     */
    fun toggleFavorite(
        title: String,
        type: String,
        imageUrl: String?,
        rating: String?,
        year: String?,
        description: String?,
        streamUrl: String?
    ) {
        viewModelScope.launch {
            val isFav = mainServerRepository.isFavorite(title)
            if (isFav) {
                mainServerRepository.removeFavorite(title)
            } else {
                val fav = Favorite(
                    title = title,
                    type = type,
                    imageUrl = imageUrl,
                    rating = rating,
                    year = year,
                    description = description,
                    streamUrl = streamUrl ?: ""
                )
                mainServerRepository.saveFavorite(fav)
            }
        }
    }

    /**
     * Starts playback of the favorite rather than opening a details view. A null stream URL makes
     * playMedia use the selected movie's URL.
     */
    fun showFavoriteDetails(fav: Favorite) {
        playMedia(
            fav.streamUrl,
            fav.title,
            fav.imageUrl,
            fav.type
        )
    }

    /**
     * Updates the flow first so getLocalizedString below already uses the new language, then saves
     * it on IO. It rebuilds a pending login error from its resource id and sets the application
     * locales through AppCompat, which can recreate activities. A gateway message shown as the
     * error is replaced by the localized resource text.
     */
    fun setLanguage(lang: String) {
        _language.value = lang
        viewModelScope.launch(Dispatchers.IO) {
            mainServerRepository.saveLanguage(lang)
        }

        // Re-localize a pending login error message
        val currentId = _loginErrorResId.value
        if (currentId != null) {
            _loginError.value = getLocalizedString(currentId)
        }

        try {
            val appLocale = LocaleListCompat.forLanguageTags(lang)
            AppCompatDelegate.setApplicationLocales(appLocale)
        } catch (e: Throwable) {
            Log.w(TAG, "Error setting application locales: ${e.message}")
        }
    }

    fun setUiScale(scale: Float) {
        _uiScale.value = scale
    }

    /**
     * Stores the trimmed current image URL as seen, so hasUnreadNotification turns false at once;
     * the value is then saved on IO.
     */
    fun markNotificationAsSeen() {
        val url = _appConfig.value.notificationImageUrl.trim()
        _lastSeenNotification.value = url
        viewModelScope.launch(Dispatchers.IO) {
            mainServerRepository.saveLastSeenNotification(url)
        }
    }

    /**
     * Runs the first full download. It returns early while a sync is running, once the sync is
     * done, or when no username is saved. Live categories come with the ids to exclude, and
     * channels in those categories are dropped. VOD and series categories, and then VOD and series
     * streams, are fetched as parallel pairs. The content is cached, applied on Main and the sync
     * marked done. A failure also marks it done, so the sync is not retried automatically.
     */
    fun performFirstLoginSync() {
        if (_isAutoUpdating.value || mainServerRepository.isFirstLoginSyncDone()) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var user = _savedUser.value ?: mainServerRepository.getSavedUsername() ?: ""
                var pass = mainServerRepository.getSavedPassword() ?: ""
                // Fall back to a default password when none is saved
                if (pass.isBlank()) pass = AuthGateway.HARDCODED_PASSWORD

                if (user.isBlank()) {
                    return@launch
                }

                // The flag goes up only after the username check, so a blank user returns without
                // showing progress.
                _isAutoUpdating.value = true
                _autoUpdateProgress.value = 5

                _autoUpdateProgress.value = 15

                val liveFetchResult = ContentGateway.fetchLiveCategoriesWithExcluded(user, pass)
                val liveCats = liveFetchResult.categories
                val excludedCatIds = liveFetchResult.excludedCategoryIds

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

                withContext(Dispatchers.Main) {
                    applyFirstLoginContent(combinedCats, liveStreams, sortedMovies, sortedSeries)
                }

                _autoUpdateProgress.value = 100
                mainServerRepository.setFirstLoginSyncDone(true)
                // The 400 ms pause keeps 100 % visible before the flag drops.
                delay(400)
                _isAutoUpdating.value = false
            } catch (e: Exception) {
                Log.w(TAG, "First login sync notice: ${e.message}")
                _autoUpdateProgress.value = 100
                mainServerRepository.setFirstLoginSyncDone(true)
                delay(400)
                _isAutoUpdating.value = false
            } finally {
                _isAutoUpdating.value = false
            }
        }
    }

    /**
     * performFirstLoginSync repeats this check and also refuses to start while a sync is running.
     */
    fun performColdStartAutoUpdate() {
        if (!isFirstLoginSyncDone()) {
            performFirstLoginSync()
        }
    }

    // The home screen's "Yes" in the manual update dialog.
    fun triggerManualUpdateNow() = performManualContentUpdate()

    /**
     * Refetches everything on request: the three category lists in parallel, then live channels,
     * then VOD and series in parallel, with a state step before each phase. Content is saved to
     * the cache before it is applied on Main, so a failure while applying still leaves the new
     * cache. Success ends in Idle after 400 ms at 100, not in a separate success state.
     */
    fun performManualContentUpdate() {
        if (_isManualUpdating.value) return
        
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _isManualUpdating.value = true
                _manualUpdateState.value = ManualUpdateState.InProgress(5, "Connecting to server...")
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
                val catLiveDef = async { loadLiveCategories(username, password) }
                val catVodDef = async { loadVodCategories(username, password) }
                val catSeriesDef = async { loadSeriesCategories(username, password) }
                
                val rawLiveCats = catLiveDef.await()
                val rawVodCats = catVodDef.await()
                val rawSeriesCats = catSeriesDef.await()

                val sortedVodCats = sortCategoriesSmart(rawVodCats)
                val sortedSeriesCats = sortCategoriesSmart(rawSeriesCats)
                val allGeneralizedCategories = rawLiveCats + sortedVodCats + sortedSeriesCats

                // Fetch live channels
                _manualUpdateState.value = ManualUpdateState.InProgress(35, "Fetching live channels...")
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
                mainServerRepository.saveCachedContent(
                    allGeneralizedCategories,
                    freshLiveChannels,
                    freshSortedVods,
                    freshSortedSeries
                )

                // Update in-memory UI state variables explicitly on Main thread
                withContext(Dispatchers.Main) {
                    applyManualContent(
                        allGeneralizedCategories,
                        freshLiveChannels,
                        freshSortedVods,
                        freshSortedSeries
                    )
                }

                // Finish
                _manualUpdateState.value = ManualUpdateState.InProgress(100, "Finalizing...")
                kotlinx.coroutines.delay(400)
                _manualUpdateState.value = ManualUpdateState.Idle
            } catch (e: com.example.data.network.SubscriptionExpiredException) {
                Log.e(TAG, "Subscription expired during manual update: ${e.message}")
                _manualUpdateState.value = ManualUpdateState.Error("Session expired")
                forceLogoutDueToExpiration(R.string.error_expired)
            } catch (e: Exception) {
                Log.e(TAG, "Manual update failed", e)
                _manualUpdateState.value = ManualUpdateState.Error(e.localizedMessage ?: "Erreur de mise à jour")
            } finally {
                _isManualUpdating.value = false
            }
        }
    }

    /**
     * Empty arguments mean the saved credentials are used. The work runs on IO through
     * prefetchAuthentication.
     */
    fun startFetchingData(activeCodeOrUser: String = "", passwordInput: String = "", forceRefresh: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            prefetchAuthentication(activeCodeOrUser, passwordInput, forceRefresh)
        }
    }

    /**
     * Ignores calls while a login is running. Both inputs lose zero-width spaces, byte order
     * marks, carriage returns and line feeds, and the username also loses no-break spaces; both
     * are then trimmed. So "user" followed by a no-break space and a line feed becomes "user".
     * Empty fields fail without contacting the server. A success with an expired date clears the
     * session and stays on LOGIN with the expired error.
     */
    fun login(usernameInput: String, passwordInput: String = AuthGateway.HARDCODED_PASSWORD) {
        if (_isLoggingIn.value) return
        viewModelScope.launch {
            _isLoggingIn.value = true
            _loginErrorResId.value = null
            _loginError.value = null

            // Strip invisible characters and line breaks that come along with pasted credentials
            val cleanUsername = usernameInput
                .replace("\u200b", "")
                .replace("\ufeff", "")
                .replace("\u00a0", "")
                .replace("\r", "")
                .replace("\n", "")
                .trim()
            val cleanPassword = passwordInput
                .replace("\u200b", "")
                .replace("\ufeff", "")
                .replace("\r", "")
                .replace("\n", "")
                .trim()

            if (cleanUsername.isEmpty()) {
                _loginErrorResId.value = R.string.error_enter_username
                _loginError.value = getLocalizedString(R.string.error_enter_username)
                _isLoggingIn.value = false
                return@launch
            }

            if (cleanPassword.isEmpty()) {
                _loginErrorResId.value = R.string.error_enter_password
                _loginError.value = getLocalizedString(R.string.error_enter_password)
                _isLoggingIn.value = false
                return@launch
            }

            // _isLoggingIn drops as soon as the gateway answers, before the result is handled.
            val gatewayResult = mainServerRepository.authenticateGateway(cleanUsername, cleanPassword)
            _isLoggingIn.value = false

            if (gatewayResult.isSuccess) {
                if (mainServerRepository.isSubscriptionExpired(gatewayResult.expDate)) {
                    mainServerRepository.clearUserSession()
                    _loginErrorResId.value = R.string.error_expired
                    _loginError.value = getLocalizedString(R.string.error_expired)
                    return@launch
                }

                val finalUsername = gatewayResult.realUsername ?: cleanUsername
                val finalPassword = gatewayResult.realPassword ?: cleanPassword

                // The gateway may return different real credentials, which replace the typed ones.
                // Resetting the first-sync flag makes performFirstLoginSync download everything
                // again for this account. The history is emptied and HOME becomes both the current
                // and the previous screen.
                mainServerRepository.saveUserSession(finalUsername, finalPassword, gatewayResult.expDate)
                mainServerRepository.setFirstLoginSyncDone(false)
                _savedUser.value = finalUsername
                _savedExpDate.value = gatewayResult.expDate
                _loginErrorResId.value = null
                _loginError.value = null
                screenBackStack.clear()
                previousScreen = Screen.HOME
                _currentScreen.value = Screen.HOME
            } else {
                // Without an error id, the invalid-credentials error is used. The gateway's own
                // message, when present, takes priority over the localized text.
                val errResId = gatewayResult.errorResId ?: R.string.error_invalid_credentials
                _loginErrorResId.value = errResId
                _loginError.value = gatewayResult.errorMessage ?: getLocalizedString(errResId)
            }
        }
    }

    /**
     * The user's own logout. It stops playback without saving and clears all repository data on IO
     * rather than only the session. It then empties the catalogs, resets the category selections
     * and shows LOGIN with no error and an empty history.
     */
    fun logout() {
        viewModelScope.launch {
            stopPlayback()
            _adhanPrayerToPlay.value = null

            withContext(Dispatchers.IO) {
                mainServerRepository.clearAllData()
            }

            _savedUser.value = null
            _savedExpDate.value = null

            _liveChannels.value = emptyList()
            _filteredLiveChannels.value = emptyList()
            _movies.value = emptyList()
            _series.value = emptyList()
            _allCategories.value = emptyList()
            _categoriesMap.value = emptyMap()
            _liveGroups.value = emptyList()
            _liveChannelsByCategory.value = emptyMap()

            // ریسێتکردنەوەی هەڵبژێردراوەکانی مەیل و زنجیرەکان
            _selectedMovieCategoryId.value = "ALL"
            _selectedSeriesCategoryId.value = "ALL"

            _loginErrorResId.value = null
            _loginError.value = null
            screenBackStack.clear()
            previousScreen = Screen.LOGIN
            _currentScreen.value = Screen.LOGIN
        }
    }

    /**
     * Data classes, so each filter pipeline receives one value holding its four inputs, and
     * equality compares all four lists.
     */
    data class MovieDataBundle(
        val movies: List<Movie>,
        val categories: List<Category>,
        val favorites: List<Favorite>,
        val continueWatching: List<ContinueWatching>
    )

    data class SeriesDataBundle(
        val series: List<Series>,
        val categories: List<Category>,
        val favorites: List<Favorite>,
        val continueWatching: List<ContinueWatching>
    )

    /**
     * An earlier version's navigation states and manual update outcomes, kept in their own scope
     * so that they shadow neither the Screen enum nor the ManualUpdateState class the app uses.
     */
    object EarlierStates {
        enum class ManualUpdateState {
            IDLE, SUCCESS_UPDATED, NOT_MODIFIED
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
             * Gives each subclass a fixed index from 0 to 22 in declaration order. The when is
             * exhaustive over the sealed class, so adding a subclass without an index stops
             * compilation.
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
                 * Reverses toStateInt, and any index outside 0 to 22 gives Splash. Index 7 gives a
                 * Player with an empty url, title and type, so a round trip through the index
                 * keeps only the kind of screen for Player.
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
    }
}
