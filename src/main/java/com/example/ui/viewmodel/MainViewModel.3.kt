package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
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
import com.example.data.repository.MainServerRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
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

/**
 * Holds the app's UI state as read-only StateFlows over private or internal mutable ones. The init
 * block wires the startup loaders and the derived movie and series lists.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "MainViewModel"

    // -------------------------------------------------------------------------
    // STATE FLOWS
    // -------------------------------------------------------------------------
    private val mainServerRepository = MainServerRepository(application)

    // -------------------------------------------------------------------------
    // GLOBAL COROUTINE EXCEPTION HANDLER
    // -------------------------------------------------------------------------
    private val globalCoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Unhandled coroutine exception: ${throwable.message}", throwable)
    }

    /**
     * The first screen is decided synchronously from saved state, so the UI never starts on a
     * blank screen. Any exception falls back to LOGIN rather than HOME.
     */
    private val _currentScreen = MutableStateFlow<Screen>(
        try {
            val isLoggedIn = mainServerRepository.isLoggedIn()
            val savedUser = mainServerRepository.savedUsername
            val isExp = mainServerRepository.isSubscriptionExpired()
            when {
                !isLoggedIn -> Screen.LOGIN
                savedUser.isNullOrBlank() -> Screen.LOGIN
                // An expired subscription clears the stored session inside this initializer,
                // before any coroutine runs. The startup loader below can therefore see the
                // cleared state.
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
    private var previousScreen: Screen = Screen.HOME

    private val screenBackStack = ArrayDeque<Screen>()

    private val _lastFocusedHomeCategory = MutableStateFlow("LIVE")
    val lastFocusedHomeCategory: StateFlow<String> = _lastFocusedHomeCategory.asStateFlow()

    private val _isLoggingIn = MutableStateFlow(false)
    val isLoggingIn: StateFlow<Boolean> = _isLoggingIn.asStateFlow()

    /**
     * Uses the same expiry test as the screen choice, so LOGIN opens already showing the expired
     * message. A failed read means no error.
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
     * Text version of the resource id above, built from the same condition. Keep both initializers
     * in step.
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
     * An expired subscription hides the saved username, and the expiry date below, from the first
     * frame on.
     */
    internal val _savedUser = MutableStateFlow(
        try {
            if (mainServerRepository.isSubscriptionExpired()) null else mainServerRepository.savedUsername
        } catch (e: Throwable) {
            null
        }
    )
    val savedUser: StateFlow<String?> = _savedUser.asStateFlow()

    internal val _savedExpDate = MutableStateFlow(
        try {
            if (mainServerRepository.isSubscriptionExpired()) null else mainServerRepository.savedExpDate
        } catch (e: Throwable) {
            null
        }
    )
    val savedExpDate: StateFlow<String?> = _savedExpDate.asStateFlow()

    /**
     * Null, empty or the literal "null" mean no expiry and show "Illimité". A numeric string
     * counts as Unix seconds: "1700000000" becomes 1700000000000 ms before formatting. Any other
     * string is shown unchanged.
     */
    val formattedExpDate: StateFlow<String> = _savedExpDate
        .map { dateStr ->
            try {
                // A new SimpleDateFormat is built for each emission, so the non-thread-safe
                // formatter is never shared.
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
                // Seeds the first value straight from the repository, so subscribers get a
                // formatted date before the mapped flow emits. WhileSubscribed(5000) keeps the
                // upstream alive for 5 s after the last collector leaves.
                formatExpiryDate(
                    mainServerRepository.savedExpDate
                )
            } catch (e: Throwable) {
                "Illimité"
            }
        )

    /**
     * Keeps only entries from the last 36 hours: 36 * 3600 * 1000 = 129,600,000 ms before now. Web
     * videos and any YouTube URL are always excluded, whatever their age.
     */
    val continueWatchingList: StateFlow<List<ContinueWatching>> = mainServerRepository
        .continueWatchingFlow
        .map { list ->
            val cutoff = System.currentTimeMillis() - (36L * 3600L * 1000L)
            list.filter { item ->
                item.timestamp >= cutoff &&
                item.watchType != "web_video" &&
                !item.streamUrl.contains("youtube.com", ignoreCase = true) &&
                !item.streamUrl.contains("youtu.be", ignoreCase = true)
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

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

    internal val _appConfig = MutableStateFlow(AppConfig())
    val appConfig: StateFlow<AppConfig> = _appConfig.asStateFlow()

    private val _lastSeenNotification = MutableStateFlow(
        try {
            mainServerRepository.lastSeenNotification
        } catch (e: Throwable) {
            ""
        }
    )

    private val _isKidsModeEnabled = MutableStateFlow(
        try {
            mainServerRepository.isKidsModeEnabled
        } catch (e: Throwable) {
            false
        }
    )
    val isKidsModeEnabled: StateFlow<Boolean> = _isKidsModeEnabled.asStateFlow()

    private val _kidsModePin = MutableStateFlow(
        try {
            mainServerRepository.kidsModePin
        } catch (e: Throwable) {
            ""
        }
    )
    val kidsModePin: StateFlow<String> = _kidsModePin.asStateFlow()

    private val _allowedKidsSections = MutableStateFlow(
        try {
            mainServerRepository.allowedKidsSections
        } catch (e: Throwable) {
            // If the stored set cannot be read, every section is allowed.
            setOf("LIVE", "MOVIES", "SERIES", "WEB_ARABIC", "WEB_CINEMA", "WEB_EDUCATION", "KIDS", "RADIO", "QURAN", "ADHAN", "MATCHES", "YOUTUBE", "NETFLIX", "SHAHID_VIP", "LANGUAGE", "LOGOUT")
        }
    )
    val allowedKidsSections: StateFlow<Set<String>> = _allowedKidsSections.asStateFlow()

    /**
     * A notification counts as unread only when its message is non-empty and its id differs from
     * the last seen id. An empty or null message never counts.
     */
    val hasUnreadNotification: StateFlow<Boolean> = combine(
        _appConfig,
        _lastSeenNotification,
        { appConfig, lastSeen ->
            !appConfig.notificationMessage.isNullOrEmpty() && appConfig.notificationId != lastSeen
        }
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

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
     * Plain field, not a flow. Changing it alone does not notify observers.
     */
    private var _cachedLiveCats: List<Category> = emptyList()

    private val _liveChannelsByCategory = MutableStateFlow<Map<String, List<LiveChannel>>>(emptyMap())

    /**
     * The live selection uses "tous" as its all-categories id, while movies and series use "ALL".
     * A comparison must use the sentinel of its own list.
     */
    internal val _selectedLiveCategoryId = MutableStateFlow("tous")
    val selectedLiveCategoryId: StateFlow<String> = _selectedLiveCategoryId.asStateFlow()

    private val _liveSearchQuery = MutableStateFlow("")
    val liveSearchQuery: StateFlow<String> = _liveSearchQuery.asStateFlow()

    private val _filteredLiveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val filteredLiveChannels: StateFlow<List<LiveChannel>> = _filteredLiveChannels.asStateFlow()

    private val _allCategories = MutableStateFlow<List<Category>>(emptyList())
    val allCategories: StateFlow<List<Category>> = _allCategories.asStateFlow()

    private val _categoriesMap = MutableStateFlow<Map<String, String>>(emptyMap())
    val categoriesMap: StateFlow<Map<String, String>> = _categoriesMap.asStateFlow()

    /**
     * Starts true, so screens show loading until a content load clears it.
     */
    private val _isM3uLoading = MutableStateFlow(true)
    val isM3uLoading: StateFlow<Boolean> = _isM3uLoading.asStateFlow()

    private val _manualUpdateState = MutableStateFlow<ManualUpdateState>(ManualUpdateState.Idle)
    val manualUpdateState: StateFlow<ManualUpdateState> = _manualUpdateState.asStateFlow()

    private val _isManualUpdating = MutableStateFlow(false)
    val isManualUpdating: StateFlow<Boolean> = _isManualUpdating.asStateFlow()

    private val _isAutoUpdating = MutableStateFlow(false)
    val isAutoUpdating: StateFlow<Boolean> = _isAutoUpdating.asStateFlow()

    private val _autoUpdateProgress = MutableStateFlow(0)
    val autoUpdateProgress: StateFlow<Int> = _autoUpdateProgress.asStateFlow()

    private val _m3uError = MutableStateFlow<String?>(null)
    val m3uError: StateFlow<String?> = _m3uError.asStateFlow()

    private val _movieSearchQuery = MutableStateFlow("")
    val movieSearchQuery: StateFlow<String> = _movieSearchQuery.asStateFlow()

    private val _filteredMovies = MutableStateFlow<List<Movie>>(emptyList())
    val filteredMovies: StateFlow<List<Movie>> = _filteredMovies.asStateFlow()

    private val _seriesSearchQuery = MutableStateFlow("")
    val seriesSearchQuery: StateFlow<String> = _seriesSearchQuery.asStateFlow()

    private val _filteredSeries = MutableStateFlow<List<Series>>(emptyList())
    val filteredSeries: StateFlow<List<Series>> = _filteredSeries.asStateFlow()

    private val _selectedMovieCategoryId = MutableStateFlow("ALL")
    val selectedMovieCategoryId: StateFlow<String> = _selectedMovieCategoryId.asStateFlow()

    private val _selectedSeriesCategoryId = MutableStateFlow("ALL")
    val selectedSeriesCategoryId: StateFlow<String> = _selectedSeriesCategoryId.asStateFlow()

    private val _selectedMovie = MutableStateFlow<Movie?>(null)
    val selectedMovie: StateFlow<Movie?> = _selectedMovie.asStateFlow()

    private val _selectedSeries = MutableStateFlow<Series?>(null)
    val selectedSeries: StateFlow<Series?> = _selectedSeries.asStateFlow()

    private val _selectedSeriesType = MutableStateFlow("series")
    val selectedSeriesType: StateFlow<String> = _selectedSeriesType.asStateFlow()

    private val _currentSeriesInfo = MutableStateFlow<Series?>(null)
    val currentSeriesInfo: StateFlow<Series?> = _currentSeriesInfo.asStateFlow()

    private val _isSeriesInfoLoading = MutableStateFlow(false)
    val isSeriesInfoLoading: StateFlow<Boolean> = _isSeriesInfoLoading.asStateFlow()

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

    private val _playingStartMs = MutableStateFlow<Long>(0L)
    val playingStartMs: StateFlow<Long> = _playingStartMs.asStateFlow()

    private val _playingDiagnostics = MutableStateFlow<Map<String, String>>(emptyMap())
    val playingDiagnostics: StateFlow<Map<String, String>> = _playingDiagnostics.asStateFlow()

    private val _language = MutableStateFlow(mainServerRepository.savedLanguage)
    val language: StateFlow<String> = _language.asStateFlow()

    private val _uiScale = MutableStateFlow(1.0f)
    val uiScale: StateFlow<Float> = _uiScale.asStateFlow()

    private val _adhanPrayerToPlay = MutableStateFlow<String?>(null)
    val adhanPrayerToPlay: StateFlow<String?> = _adhanPrayerToPlay.asStateFlow()

    /**
     * Every setup step below sits in one try. An exception here is logged, and the steps after it
     * are never reached.
     */
    init {
        try {
        // Registered before any task launches, so an adhan firing during startup still reaches
        // adhanPrayerToPlay.
        AdhanScheduler.setOnAdhanTriggeredCallback { prayerName ->
            try {
                _adhanPrayerToPlay.value = prayerName
            } catch (e: Throwable) {}
        }

        // -------------------------------------------------------------------------
        // PARALLEL STARTUP TASK RUNNER
        // Launch each non-blocking initialization task independently in parallel.
        // -------------------------------------------------------------------------
        
        // Task 1
        viewModelScope.launch(Dispatchers.IO + globalCoroutineExceptionHandler) {
            // Each startup task runs in its own coroutine on IO. No order among them is
            // guaranteed, so none may rely on another having finished.
            startupTask1(application, this@MainViewModel)
        }

        // Task 2
        viewModelScope.launch(Dispatchers.IO + globalCoroutineExceptionHandler) {
            startupTask2(application, this@MainViewModel)
        }

        // Task 4
        viewModelScope.launch(Dispatchers.IO) {
            startupTask4(application, this@MainViewModel)
        }

        // Task 5
        viewModelScope.launch(Dispatchers.IO) {
            startupTask5(application, this@MainViewModel)
        }

        // Task 6
        viewModelScope.launch(Dispatchers.IO) {
            startupTask6(application, this@MainViewModel)
        }

        // Task 7
        viewModelScope.launch(Dispatchers.IO) {
            startupTask7(application, this@MainViewModel)
        }

        // Task 8
        viewModelScope.launch(Dispatchers.IO) {
            startupTask8(application, this@MainViewModel)
        }

        // Task 9
        viewModelScope.launch(Dispatchers.IO) {
            startupTask9(application, this@MainViewModel)
        }

        // Task 10
        viewModelScope.launch(Dispatchers.IO) {
            startupTask10(application, this@MainViewModel)
        }

        // Task 11
        viewModelScope.launch(Dispatchers.IO) {
            startupTask11(application, this@MainViewModel)
        }
        // Periodic Subscription Expiration Checker (forces a local logout once the subscription has expired)
        viewModelScope.launch(Dispatchers.IO) {
            // The delay comes before the check, so the first check runs 60 s after creation. The
            // startup loader below covers expiry at launch.
            while (true) {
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
            // Reads the credentials once, up front. Both branches below use this snapshot, not
            // later repository values.
            try {
                val username = mainServerRepository.savedUsername
                val password = mainServerRepository.savedPassword
                val isLoggedIn = mainServerRepository.isLoggedIn()
                
                if (isLoggedIn) {
                    if (username.isNullOrBlank()) {
                        _currentScreen.value = Screen.LOGIN
                    } else {
                        // Restores the displayed username before the expiry check, which may clear
                        // it again through the forced logout.
                        _savedUser.value = username
                        
                        // Check expiry locally first
                        if (mainServerRepository.isSubscriptionExpired()) {
                            Log.w(TAG, "Startup check: saved subscription is locally expired")
                            forceLogoutDueToExpiration(com.example.R.string.error_expired)
                        } else if (mainServerRepository.hasCachedContent()) {
                            Log.i(TAG, "Startup: Found offline Room cache! Loading immediately for instant launch...")
                            val cachedData = mainServerRepository.loadCachedContent()
                            if (cachedData.liveChannels.isEmpty() && cachedData.movies.isEmpty()) {
                                // Cached content is empty: go straight to HOME.
                                _currentScreen.value = Screen.HOME
                            } else {
                                // Cached content is applied on the main dispatcher. Background
                                // validation starts only after it returns, so cached data is
                                // visible while the credentials are checked.
                                withContext(Dispatchers.Main) {
                                    applyCachedContent(cachedData)
                                }
                            }
                            // After loading cached items, verify credentials in background
                            checkAndValidateSessionInBackground(username, password ?: "gtgrsser")
                        } else {
                            // No cache: route to HOME and, if the first full sync was already done,
                            // reload the M3U content.
                            _currentScreen.value = Screen.HOME
                            if (mainServerRepository.isFirstLoginSyncDone()) {
                                loadM3uContent(true, false)
                            }
                        }
                    }
                } else {
                    _currentScreen.value = Screen.LOGIN
                }
            } catch (e: Throwable) {
                Log.e(TAG, "Exception during startup init data load: ${e.message}", e)
                // On failure only a logged-out user is sent to LOGIN. A logged-in user keeps the
                // screen picked by the initializer.
                if (!mainServerRepository.isLoggedIn()) {
                    _currentScreen.value = Screen.LOGIN
                }
            }
        }

        // Collects on the main dispatcher. Each favorites emission re-marks the four lists by id
        // string and type. Shahid VIP and translated movies match on type "movie". A list assigned
        // after an emission keeps its own isFavorite values until favorites emit again.
        viewModelScope.launch {
            favoritesList.collect { favorites ->
                _movies.value = _movies.value.map { movie ->
                    movie.copy(isFavorite = favorites.any { it.itemId == movie.stream_id.toString() && it.type == "movie" })
                }
                _series.value = _series.value.map { s ->
                    s.copy(isFavorite = favorites.any { it.itemId == s.series_id.toString() && it.type == "series" })
                }
                _shahidVip.value = _shahidVip.value.map { movie ->
                    movie.copy(isFavorite = favorites.any { it.itemId == movie.stream_id.toString() && it.type == "movie" })
                }
                _moviesTraduit.value = _moviesTraduit.value.map { movie ->
                    movie.copy(isFavorite = favorites.any { it.itemId == movie.stream_id.toString() && it.type == "movie" })
                }
            }
        }

            // Emits when movies, categories, favorites or continue-watching change. The values are
            // packed into Triple/Pair so the second combine can take them as one argument.
            val movieDataFlow = combine(_movies, _allCategories, favoritesList, continueWatchingList) { movies, categories, favorites, cw ->
                Triple(movies, categories, Pair(favorites, cw))
            }
            // Queries longer than 2 characters wait 250 ms of quiet and shorter ones 60 ms, so
            // longer typing triggers fewer filter passes. An empty query matches every movie.
            val movieSearchFlow = _movieSearchQuery.debounce { query ->
                if (query.length > 2) 250L else 60L
            }
            viewModelScope.launch(Dispatchers.Default) {
                // Runs on Default because every emission rescans favorites, continue-watching and
                // categories for each movie.
                combine(movieDataFlow, movieSearchFlow) { (movies, categories, favoritesAndCw), query ->
                    val (favorites, cw) = favoritesAndCw
                    Pair(Triple(movies, categories, Pair(favorites, cw)), query)
                }.collect { (dataTriple, query) ->
                    val (movies, categories, favoritesAndCw) = dataTriple
                    val (favorites, cw) = favoritesAndCw
                    // Stops before doing the filtering work if the scope has been cancelled.
                    ensureActive()
                    // An empty movie list leaves the previous filtered result in place instead of
                    // clearing it.
                    if (movies.isNotEmpty()) {
                        // isFavorite and isAdded share one predicate. resumePosition is 0 when
                        // there is no continue-watching entry. categoryName is null when no
                        // category id matches.
                        _filteredMovies.value = movies.filter { it.name.contains(query, ignoreCase = true) }.map { m ->
                            m.copy(
                                isFavorite = favorites.any { it.itemId == m.stream_id.toString() && it.type == "movie" },
                                resumePosition = cw.find { it.itemId == m.stream_id.toString() && it.type == "movie" }?.positionMs ?: 0L,
                                isAdded = favorites.any { it.itemId == m.stream_id.toString() && it.type == "movie" },
                                categoryName = categories.find { it.category_id == m.category_id }?.category_name
                            )
                        }
                    }
                }
            }

            // Same packing as the movie pipeline, keyed on series.
            val seriesDataFlow = combine(_series, _allCategories, favoritesList, continueWatchingList) { series, categories, favorites, cw ->
                Triple(series, categories, Pair(favorites, cw))
            }
            // Same length-based debounce as the movie search: 250 ms above 2 characters, else 60
            // ms.
            val seriesSearchFlow = _seriesSearchQuery.debounce { query ->
                if (query.length > 2) 250L else 60L
            }
            viewModelScope.launch(Dispatchers.Default) {
                combine(seriesDataFlow, seriesSearchFlow) { (series, categories, favoritesAndCw), query ->
                    val (favorites, cw) = favoritesAndCw
                    Pair(Triple(series, categories, Pair(favorites, cw)), query)
                }.collect { (dataTriple, query) ->
                    val (series, categories, favoritesAndCw) = dataTriple
                    val (favorites, cw) = favoritesAndCw
                    ensureActive()
                    // An empty series list keeps the last filtered result.
                    if (series.isNotEmpty()) {
                        // Series get no resumePosition here, only favorite flags and the category
                        // name.
                        _filteredSeries.value = series.filter { it.name.contains(query, ignoreCase = true) }.map { s ->
                            s.copy(
                                isFavorite = favorites.any { it.itemId == s.series_id.toString() && it.type == "series" },
                                isAdded = favorites.any { it.itemId == s.series_id.toString() && it.type == "series" },
                                categoryName = categories.find { it.category_id == s.category_id }?.category_name
                            )
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Startup exceptions are logged, not rethrown, so the ViewModel is still created with
            // whatever flows were set up before the failure.
            Log.e(TAG, "Fatal exception in MainViewModel init block: ${e.message}", e)
        }
    }

}
