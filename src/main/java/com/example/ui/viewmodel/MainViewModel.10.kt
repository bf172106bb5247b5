package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.AppConfig
import com.example.data.model.Movie
import com.example.data.model.Series
import com.example.data.network.ContentGateway
import com.example.data.network.SeriesInfo
import com.example.data.repository.MainServerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "MainViewModel"
    private val mainServerRepository: MainServerRepository = DatabaseModule.getRepository(getApplication())

    private val _currentScreen = MutableStateFlow(Screen.DASHBOARD)
    private var previousScreen: Screen? = null

    private val _savedUser = MutableStateFlow<String?>(null)

    private val _appConfig = MutableStateFlow(AppConfig())
    private val _webSections = MutableStateFlow<Map<String, String>>(emptyMap())

    // Currently Selected Content
    private val _selectedMovie = MutableStateFlow<Movie?>(null)
    private val _selectedSeries = MutableStateFlow<Series?>(null)
    private val _selectedSeriesType = MutableStateFlow<String?>(null)
    private val _currentSeriesInfo = MutableStateFlow<SeriesInfo?>(null)
    private val _isSeriesInfoLoading = MutableStateFlow(false)

    // Playing Stream
    private val _playingUrl = MutableStateFlow<String?>(null)
    private val _playingTitle = MutableStateFlow<String?>(null)
    private val _playingPoster = MutableStateFlow<String?>(null)
    private val _playingType = MutableStateFlow<String?>("movie")
    private val _playingSeriesTitle = MutableStateFlow<String?>(null)
    private val _playingSeasonNum = MutableStateFlow<Int?>(null)
    private val _playingEpisodeNum = MutableStateFlow<Int?>(null)
    private val _playingStartMs = MutableStateFlow<Long>(0L)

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

    fun showMovieDetails(movie: Movie, section: String = movie.section) {
        _selectedMovie.value = movie
    }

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
        
        val isXtream = rawUrl.contains("mp3quran.net", ignoreCase = true) || (
            rawUrl.startsWith("http") && 
            !rawUrl.contains("streamhost") &&
            (
                rawUrl.endsWith(".mp3", ignoreCase = true) || 
                rawUrl.endsWith(".m3u8", ignoreCase = true) || 
                rawUrl.endsWith(".mpd", ignoreCase = true)
            )
        )
        if (isXtream) return rawUrl

        var processed = rawUrl
        
        // 1. Host normalization
        if (processed.contains("streamhost.example")) {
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

    fun getWebSectionUrl(sectionKey: String, fallbackUrl: String): String {
        val map = _webSections.value
        val url = map[sectionKey.uppercase()] ?: map[sectionKey.lowercase()]
        return if (!url.isNullOrBlank()) url else fallbackUrl
    }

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

    fun getYoutubeUrl(): String {
        val configUrl = _appConfig.value.youtubeUrl.trim()
        if (configUrl.isNotBlank()) return configUrl
        
        val mapUrl = _webSections.value["YOUTUBE"]
            ?: _webSections.value["youtube"]
            ?: _webSections.value["youtube_url"]
        
        if (!mapUrl.isNullOrBlank()) return mapUrl
        
        return "https://www.youtube.com/"
    }

    fun getNetflixUrl(): String {
        val configUrl = _appConfig.value.netflixUrl.trim()
        if (configUrl.isNotBlank()) return configUrl
        
        val mapUrl = _webSections.value["NETFLIX"]
            ?: _webSections.value["netflix"]
            ?: _webSections.value["netflix_url"]
        
        if (!mapUrl.isNullOrBlank()) return mapUrl
        
        return "https://www.netflix.com/"
    }

    fun getShahidVipUrl(): String {
        val configUrl = _appConfig.value.shahidVipUrl.trim()
        if (configUrl.isNotBlank()) return configUrl
        
        val mapUrl = _webSections.value["SHAHID_VIP"]
            ?: _webSections.value["SHAHID"]
            ?: _webSections.value["shahid"]
            ?: _webSections.value["shahid_vip_url"]
        
        if (!mapUrl.isNullOrBlank()) return mapUrl
        
        return "https://shahid.mbc.net/"
    }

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
                val historyMatch = historyList.firstOrNull { cw ->
                    (cw.streamUrl.isNotBlank() && (cw.streamUrl == rawTargetUrl || cw.streamUrl == targetUrl)) ||
                    (cw.title.equals(title, ignoreCase = true)) ||
                    (seriesTitle != null && cw.seriesTitle?.equals(seriesTitle, ignoreCase = true) == true && cw.seasonNumber == seasonNum && cw.episodeNumber == episodeNum)
                }
                
                if (historyMatch != null && historyMatch.progressMs > 2000L && (historyMatch.durationMs <= 0L || historyMatch.progressMs < historyMatch.durationMs * 0.95)) {
                    effectiveStartMs = historyMatch.progressMs
                    Log.i(TAG, "Resuming '$title' from saved position: ${effectiveStartMs}ms")
                }
            }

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

}
