package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.R
import com.example.data.database.ContinueWatching
import com.example.data.database.Favorite
import com.example.data.model.Category
import com.example.data.model.LiveChannel
import com.example.data.model.LiveGroup
import com.example.data.model.Movie
import com.example.data.model.Series
import com.example.data.repository.MainServerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val mainServerRepository = MainServerRepository(application)
    private val prefs = application.getSharedPreferences("ajyal_tv_prefs", Context.MODE_PRIVATE)

    // 2. ناوبری (Navigation)
    private val _currentScreen = MutableStateFlow<Screen>(
        if (prefs.getString("saved_username", null).isNullOrEmpty()) Screen.LOGIN else Screen.HOME
    )
    val currentScreen: StateFlow<Screen> = _currentScreen

    private var previousScreen: Screen? = null

    private val screenBackStack = ArrayDeque<Screen>()

    private val _isLoggingIn = MutableStateFlow(false)
    private val _loginErrorResId = MutableStateFlow<Int?>(null)
    private val _loginError = MutableStateFlow<String?>(null)
    private val _savedUser = MutableStateFlow<String?>(null)
    private val _savedExpDate = MutableStateFlow<String?>(null)

    private val _movies = MutableStateFlow<List<Movie>>(emptyList())
    private val movies: StateFlow<List<Movie>> = _movies
    private val _series = MutableStateFlow<List<Series>>(emptyList())
    private val series: StateFlow<List<Series>> = _series

    private val _liveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    private val _liveGroups = MutableStateFlow<List<LiveGroup>>(emptyList())
    private val _liveChannelsByCategory = MutableStateFlow<Map<String, List<LiveChannel>>>(emptyMap())
    private val _filteredLiveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    private val _allCategories = MutableStateFlow<List<Category>>(emptyList())
    private val _categoriesMap = MutableStateFlow<Map<String, String>>(emptyMap())
    private val _selectedMovieCategoryId = MutableStateFlow("ALL")
    private val _selectedSeriesCategoryId = MutableStateFlow("ALL")
    private val _adhanPrayerToPlay = MutableStateFlow<String?>(null)

    /**
     * The fetch is tied to viewModelScope and is cancelled when the ViewModel is cleared.
     */
    fun startFetchingData(activeCodeOrUser: String = "", passwordInput: String = "", forceRefresh: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData(activeCodeOrUser, passwordInput, forceRefresh)
        }
    }

    fun login(usernameInput: String, passwordInput: String = "DEFAULT_PASSWORD_PLACEHOLDER") {
        // Drops a second login request while one is still running.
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
            // Unlike the username, no-break spaces inside the password are kept. trim() still
            // drops them at either end.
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

            val gatewayResult = mainServerRepository.authenticateGateway(cleanUsername, cleanPassword)
            // Cleared before the result is read, so every branch below leaves the flag false. The
            // early returns above must clear it themselves.
            _isLoggingIn.value = false

            if (gatewayResult.isSuccess) {
                // A successful gateway reply with an expired date still fails the login. The
                // session is cleared and the screen does not change.
                if (mainServerRepository.isSubscriptionExpired(gatewayResult.expDate)) {
                    mainServerRepository.clearUserSession()
                    _loginErrorResId.value = R.string.error_expired
                    _loginError.value = getLocalizedString(R.string.error_expired)
                    return@launch
                }

                // The gateway may return the account's real credentials. These replace what was
                // typed and are what gets saved and shown, so a code entered at login is not
                // stored as the username.
                val finalUsername = gatewayResult.realUsername ?: cleanUsername
                val finalPassword = gatewayResult.realPassword ?: cleanPassword

                mainServerRepository.saveUserSession(finalUsername, finalPassword, gatewayResult.expDate)
                // A new session starts with the first-login sync marked as not done.
                mainServerRepository.setFirstLoginSyncDone(false)
                _savedUser.value = finalUsername
                _savedExpDate.value = gatewayResult.expDate
                _loginErrorResId.value = null
                _loginError.value = null
                // Emptying the back stack keeps back navigation from returning to the login
                // screen.
                screenBackStack.clear()
                previousScreen = Screen.HOME
                _currentScreen.value = Screen.HOME
            } else {
                // Falls back to invalid-credentials when the gateway gives no reason. A server
                // message is shown in preference to the localized text.
                val errResId = gatewayResult.errorResId ?: R.string.error_invalid_credentials
                _loginErrorResId.value = errResId
                _loginError.value = gatewayResult.errorMessage ?: getLocalizedString(errResId)
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // Playback and any pending adhan are stopped before data is cleared.
            stopPlayback()
            _adhanPrayerToPlay.value = null

            // Local data is fully cleared on IO before the in-memory state below is reset and the
            // screen switches to LOGIN.
            withContext(Dispatchers.IO) {
                clearLocalData()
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
            // "ALL" matches the initial selection, so filters return to their start state.
            _selectedSeriesCategoryId.value = "ALL"

            _loginErrorResId.value = null
            _loginError.value = null
            screenBackStack.clear()
            previousScreen = Screen.LOGIN
            _currentScreen.value = Screen.LOGIN
        }
    }

    private data class MovieDataBundle(
        val movies: List<Movie>,
        val categories: List<Category>,
        val favorites: List<Favorite>,
        val continueWatching: List<ContinueWatching>
    )

    private data class SeriesDataBundle(
        val series: List<Series>,
        val categories: List<Category>,
        val favorites: List<Favorite>,
        val continueWatching: List<ContinueWatching>
    )

}
