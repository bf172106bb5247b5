package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.database.Favorite
import com.example.data.model.AppConfig
import com.example.data.model.LiveChannel
import com.example.data.repository.MainServerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "MainViewModel"
    private val mainServerRepository = MainServerRepository(application)

    private val _currentScreen = MutableStateFlow<Screen>(Screen.HOME)

    private val _loginErrorResId = MutableStateFlow<Int?>(null)
    private val _loginError = MutableStateFlow<String?>(null)

    // Server configuration
    private val _appConfig = MutableStateFlow(mainServerRepository.getCachedAppConfig().let {
        // Only the two server URL fields are taken from the cache. Every other AppConfig field
        // starts at its default.
        AppConfig(
            serverUrl = it.serverUrl,
            serverUrlForDisplay = it.serverUrlForDisplay
        )
    })

    // Last notification image the user has seen
    private val _lastSeenNotification = MutableStateFlow(mainServerRepository.getLastSeenNotification())

    private val _playingUrl = MutableStateFlow<String?>(null)
    private val _playingTitle = MutableStateFlow<String?>(null)
    private val _playingPoster = MutableStateFlow<String?>(null)
    private val _playingType = MutableStateFlow<String?>(null)
    private val _playingSeriesTitle = MutableStateFlow<String?>(null)
    private val _playingSeasonNum = MutableStateFlow<Int?>(null)
    private val _playingEpisodeNum = MutableStateFlow<Int?>(null)
    private val _playingStartMs = MutableStateFlow<Long>(0L)

    private var previousScreen: Screen = Screen.HOME

    private val _language = MutableStateFlow(mainServerRepository.getLanguage())
    private val _uiScale = MutableStateFlow(1.0f)

    fun stopPlayback(streamUrl: String? = null, progressMs: Long = 0L, durationMs: Long = 0L) {
        // All playing values are read here, before they are cleared below. An explicit streamUrl
        // takes precedence over the one being played.
        val urlToSave = streamUrl ?: _playingUrl.value
        val title = _playingTitle.value
        val poster = _playingPoster.value
        val type = _playingType.value
        val seriesTitle = _playingSeriesTitle.value
        val season = _playingSeasonNum.value
        val episode = _playingEpisodeNum.value

        // Nothing is saved when no position was reached or there is no title to label the entry.
        if (!urlToSave.isNullOrBlank() && progressMs > 0) {
            val titleToSave = title
            if (!titleToSave.isNullOrBlank()) {
                saveWatchProgress(
                    streamUrl = urlToSave,
                    progressMs = progressMs,
                    durationMs = durationMs,
                    explicitTitle = titleToSave,
                    explicitPoster = poster,
                    explicitType = type,
                    explicitSeriesTitle = seriesTitle,
                    explicitSeason = season,
                    explicitEpisode = episode
                )
            }
        }

        // Only these four fields are reset. Type, series title, season and episode keep their
        // values, and saveWatchProgress falls back to them when an argument is null.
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

    fun updatePlaybackTracking(positionMs: Long, durationMs: Long, status: String, isFinalUpdate: Boolean = false) {
        val urlToSave = _playingUrl.value
        val titleToSave = _playingTitle.value
        // The same guards as stopPlayback apply: a URL, a positive position and a non-blank title.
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
        // Zero or negative progress, and a blank or "Unknown" title, write nothing.
        if (progressMs <= 0) return
        val title = explicitTitle ?: _playingTitle.value ?: ""
        if (title.isBlank() || title == "Unknown") return

        val poster = explicitPoster ?: _playingPoster.value
        val type = explicitType ?: _playingType.value ?: "movie"
        val seriesTitle = explicitSeriesTitle ?: _playingSeriesTitle.value
        // When season or episode are unknown everywhere they default to 1. A series entry then
        // becomes S1 E1, for example "Show - S1 E1".
        val season = explicitSeason ?: _playingSeasonNum.value ?: 1
        val episode = explicitEpisode ?: _playingEpisodeNum.value ?: 1

        // Unique id of the continue-watching entry
        val uniqueId = when {
            !movieId.isNullOrBlank() -> movieId.trim().lowercase()
            type.equals("series", ignoreCase = true) -> "${(seriesTitle ?: title).trim()}_S${season}_E${episode}".lowercase()
            else -> title.trim().lowercase()
        }

        // The write runs on the IO dispatcher and its failures are only logged, so callers never
        // see an error. lastWatchedAt is taken when the coroutine runs, not when this method was
        // called.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val item = ContinueWatchingItem(
                    id = uniqueId,
                    streamUrl = streamUrl,
                    contentName = if (type.equals("series", ignoreCase = true)) "${seriesTitle ?: title} - S${season} E${episode}" else title,
                    poster = poster,
                    type = type,
                    progress = progressMs,
                    duration = durationMs,
                    lastWatchedAt = System.currentTimeMillis()
                )

                mainServerRepository.saveContinueWatchingItem(item)
            } catch (e: Exception) {
                Log.e(TAG, "Error saving watch progress: ${e.message}")
            }
        }
    }

    fun removeContinueWatchingItem(streamUrl: String, title: String? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                mainServerRepository.removeContinueWatching(streamUrl)
                // Entries may be stored under the title as well as the URL. The second removal is
                // skipped when it would repeat the first.
                if (!title.isNullOrBlank() && title != streamUrl) {
                    mainServerRepository.removeContinueWatching(title)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error removing continue watching item: ${e.message}")
            }
        }
    }

    fun addLiveFavorite(channel: LiveChannel) {
        viewModelScope.launch {
            mainServerRepository.saveFavorite(
                Favorite(
                    title = channel.name,
                    type = "live",
                    imageUrl = channel.logo,
                    rating = null,
                    year = null,
                    description = "Live Channel: ${channel.category}",
                    streamUrl = channel.url
                )
            )
        }
    }

    fun removeLiveFavorite(channel: LiveChannel) {
        viewModelScope.launch {
            // Live favorites are keyed by channel name, matching the title used in
            // addLiveFavorite.
            mainServerRepository.removeFavorite(channel.name)
        }
    }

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
            // Favorites are keyed by title, so two items sharing a title toggle the same entry.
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

    fun showFavoriteDetails(fav: Favorite) {
        playMedia(
            fav.streamUrl,
            fav.title,
            fav.imageUrl,
            fav.type
        )
    }

    fun setLanguage(lang: String) {
        // The in-memory value changes at once, while persisting happens in the background.
        _language.value = lang
        viewModelScope.launch(Dispatchers.IO) {
            mainServerRepository.saveLanguage(lang)
        }

        // Re-localize a pending login error message
        val currentId = _loginErrorResId.value
        if (currentId != null) {
            _loginError.value = getLocalizedString(currentId)
        }

        // A failure here is logged and swallowed, so the language choice is still kept and saved.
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

    fun markNotificationAsSeen() {
        // The trimmed URL is what gets stored, both in memory and in persistence.
        val url = _appConfig.value.notificationImageUrl.trim()
        _lastSeenNotification.value = url
        viewModelScope.launch(Dispatchers.IO) {
            mainServerRepository.saveLastSeenNotification(url)
        }
    }
}
