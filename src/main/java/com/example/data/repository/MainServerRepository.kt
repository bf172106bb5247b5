/*
 * Keeps the signed-in session, user settings and an offline content cache, backed by two
 * SharedPreferences stores and Room DAOs that are all created lazily on first use. Credentials,
 * expiry date and the kids PIN are written to the encrypted store, and each getter falls back to
 * the plain store so values not yet moved stay readable. On construction a background coroutine
 * moves plain-text values across and pushes saved category filters into ContentGateway. Cached
 * content passes through purgeExcludedFromDb before it is read, and a stored schema number decides
 * whether the cache is used at all; saveCachedContent writes that number after a full save.
 */
package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.example.data.database.AppDatabase
import com.example.data.database.ContentCacheDao
import com.example.data.database.ContinueWatching
import com.example.data.database.ContinueWatchingDao
import com.example.data.database.Favorite
import com.example.data.database.FavoriteDao
import com.example.data.model.Category
import com.example.data.model.LiveChannel
import com.example.data.model.Movie
import com.example.data.model.Series
import com.example.data.network.AuthGateway
import com.example.data.network.AuthResult
import com.example.data.network.ContentGateway
import com.example.util.AppSecurityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray

class MainServerRepository(private val context: Context) {
    /**
     * The database and DAOs are only built on first access, so creating the repository does no
     * database work on the calling thread.
     */
    private val database: AppDatabase by lazy { AppDatabase.getDatabase(context) }
    private val continueWatchingDao: ContinueWatchingDao by lazy { database.continueWatchingDao() }
    private val favoriteDao: FavoriteDao by lazy { database.favoriteDao() }
    /**
     * Internal rather than private, so code in the same module, such as SaveCachedContentBlock,
     * which receives this repository, can reach it.
     */
    internal val contentCacheDao: ContentCacheDao by lazy { database.contentCacheDao() }

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * If building the encrypted store throws anything, a separate ordinary prefs file under
     * another name is used instead, and values written afterwards land there; the lazy value is
     * fixed after the first attempt, so this instance never retries.
     */
    private val securePrefs: SharedPreferences by lazy {
        try {
            AppSecurityManager.getEncryptedPreferences(context, "drak_cinema_auth_secure")
        } catch (e: Throwable) {
            context.getSharedPreferences("drak_cinema_auth_secure_fallback", Context.MODE_PRIVATE)
        }
    }

    // Reactive Flow state for database updates
    val continueWatchingFlow: Flow<List<ContinueWatching>> by lazy { continueWatchingDao.getAllContinueWatchingFlow() }
    /**
     * Each flow is created once per repository and shared by every collector, rather than starting
     * a new DAO query on each access.
     */
    val favoritesFlow: Flow<List<Favorite>> by lazy { favoriteDao.getAllFavoritesFlow() }

    init {
        // Migrate legacy plain-text credentials to encrypted preferences in background
        CoroutineScope(Dispatchers.IO).launch {
            // Runs in a new scope not tied to any lifecycle and concurrently with early getter
            // calls, which is why the getters also read the plain store.
            try {
                val legacyUsername = prefs.getString(KEY_USERNAME, null)
                val legacyPassword = prefs.getString(KEY_PASSWORD, null)
                val legacyExpDate = prefs.getString(KEY_EXP_DATE, null)
                val legacyPin = prefs.getString(KEY_KIDS_MODE_PIN, null)

                // Nothing is written or logged when all four legacy values are null or blank.
                if (!legacyUsername.isNullOrBlank() || !legacyPassword.isNullOrBlank() || !legacyExpDate.isNullOrBlank() || !legacyPin.isNullOrBlank()) {
                    // Only non-blank values are copied, but all four keys are then removed from
                    // the plain store, so a blank legacy value is dropped rather than moved.
                    // Example: username "bob" with an empty password copies only the username and
                    // removes both.
                    securePrefs.edit().apply {
                        if (!legacyUsername.isNullOrBlank()) putString(KEY_USERNAME, legacyUsername)
                        if (!legacyPassword.isNullOrBlank()) putString(KEY_PASSWORD, legacyPassword)
                        if (!legacyExpDate.isNullOrBlank()) putString(KEY_EXP_DATE, legacyExpDate)
                        if (!legacyPin.isNullOrBlank()) putString(KEY_KIDS_MODE_PIN, legacyPin)
                        apply()
                    }
                    prefs.edit().apply {
                        remove(KEY_USERNAME)
                        remove(KEY_PASSWORD)
                        remove(KEY_EXP_DATE)
                        remove(KEY_KIDS_MODE_PIN)
                        apply()
                    }
                    Log.i(TAG, "Migrated user credentials to EncryptedSharedPreferences (AES-256 GCM)")
                }
            } catch (e: Throwable) {
                Log.w(TAG, "Credentials migration notice: ${e.message}")
            }

            // Load saved dynamic category filters at startup
            try {
                // These run after the migration step in the same coroutine. Filters are pushed
                // only when at least one list is non-empty; otherwise ContentGateway keeps
                // whatever filters it already has.
                val savedHidden = getSavedHiddenLiveCategories()
                val savedForce = getSavedForceVisibleCategories()
                if (savedHidden.isNotEmpty() || savedForce.isNotEmpty()) {
                    ContentGateway.updateDynamicFilters(savedHidden, savedForce)
                    Log.i(TAG, "Loaded saved dynamic category filters: ${savedHidden.size} hidden, ${savedForce.size} force visible")
                }
            } catch (e: Throwable) {
                Log.w(TAG, "Error initializing saved dynamic category filters: ${e.message}")
            }
        }
    }

    // SharedPreferences Session & Credentials
    fun isLoggedIn(): Boolean = prefs.getBoolean(KEY_IS_LOGGED_IN, false)

    /**
     * The encrypted store is checked first, then the plain store, which still holds values the
     * init coroutine has not moved yet.
     */
    fun getSavedUsername(): String? = securePrefs.getString(KEY_USERNAME, null) ?: prefs.getString(KEY_USERNAME, null)
    fun getSavedPassword(): String? = securePrefs.getString(KEY_PASSWORD, null) ?: prefs.getString(KEY_PASSWORD, null)
    
    fun getSavedExpDate(): String? = securePrefs.getString(KEY_EXP_DATE, null) ?: prefs.getString(KEY_EXP_DATE, null)

    fun getSavedLanguage(): String = prefs.getString(KEY_LANGUAGE, "fr") ?: "fr"
    
    fun getLastSeenNotification(): String = prefs.getString(KEY_LAST_SEEN_NOTIFICATION, "") ?: ""

    /**
     * The expiry is read as Unix seconds. Blank, "null", "0", non-numeric and non-positive values
     * all count as not expired. Example: an expiry of 1700000000 with the current time at
     * 1700000001 s gives true, while an equal value gives false.
     */
    fun isSubscriptionExpired(expDate: String? = getSavedExpDate()): Boolean {
        if (expDate.isNullOrBlank() || expDate == "null" || expDate == "0") return false
        val expTimestamp = expDate.toLongOrNull() ?: return false
        if (expTimestamp <= 0L) return false
        val currentSec = System.currentTimeMillis() / 1000L
        // No grace margin
        return currentSec > expTimestamp
    }
    
    fun saveLastSeenNotification(url: String) {
        prefs.edit().putString(KEY_LAST_SEEN_NOTIFICATION, url).apply()
    }

    /**
     * The list is stored as a JSON array string. A parse failure gives an empty list and blank
     * entries are dropped, so ["News", " ", "Sports"] yields ["News", "Sports"].
     */
    fun getSavedHiddenLiveCategories(): List<String> {
        val json = prefs.getString(KEY_DYNAMIC_HIDDEN_CATEGORIES, null) ?: return emptyList()
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { arr.optString(it, null) }.filter { str -> str.isNotBlank() }
        } catch (e: Exception) { emptyList() }
    }

    /**
     * Uses the same format and rules as the hidden list.
     */
    fun getSavedForceVisibleCategories(): List<String> {
        val json = prefs.getString(KEY_DYNAMIC_FORCE_VISIBLE_CATEGORIES, null) ?: return emptyList()
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { arr.optString(it, null) }.filter { str -> str.isNotBlank() }
        } catch (e: Exception) { emptyList() }
    }

    /**
     * Both lists go into one editor so they are stored together. This method does not update
     * ContentGateway itself; the saved lists only reach it through the init coroutine on a later
     * construction.
     */
    fun saveDynamicCategoryFilters(hidden: List<String>, forceVisible: List<String>) {
        try {
            val hiddenArr = JSONArray(hidden)
            val forceArr = JSONArray(forceVisible)
            prefs.edit()
                .putString(KEY_DYNAMIC_HIDDEN_CATEGORIES, hiddenArr.toString())
                .putString(KEY_DYNAMIC_FORCE_VISIBLE_CATEGORIES, forceArr.toString())
                .apply()
            Log.d(TAG, "Persisted dynamic category filters: ${hidden.size} hidden, ${forceVisible.size} force visible")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving dynamic filters to prefs: ${e.message}")
        }
    }

    fun saveLanguage(lang: String) {
        prefs.edit().putString(KEY_LANGUAGE, lang).apply()
    }

    /**
     * Two differently spelled keys hold this flag and are always written together, so either one
     * being true counts as done.
     */
    fun isFirstLoginSyncDone(): Boolean {
        return prefs.getBoolean(KEY_FIRST_LOGIN_SYNC_DONE, false) || prefs.getBoolean("key_first_login_sync_done", false)
    }

    /**
     * Uses commit(), which writes synchronously on the caller's thread, so the flag is on disk
     * when this returns.
     */
    fun setFirstLoginSyncDone(done: Boolean) {
        prefs.edit()
            .putBoolean(KEY_FIRST_LOGIN_SYNC_DONE, done)
            .putBoolean("key_first_login_sync_done", done)
            .commit()
    }

    /**
     * Values are trimmed before storing. A null expDate passed to putString removes that key. The
     * logged-in flag lives in the plain store, which is where isLoggedIn reads it.
     */
    fun saveUserSession(username: String, pass: String, expDate: String? = null) {
        securePrefs.edit()
            .putString(KEY_USERNAME, username.trim())
            .putString(KEY_PASSWORD, pass.trim())
            .putString(KEY_EXP_DATE, expDate?.trim())
            .apply()
        // Clean plain-text copies from old storage
        prefs.edit()
            .remove(KEY_USERNAME)
            .remove(KEY_PASSWORD)
            .remove(KEY_EXP_DATE)
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .apply()
    }

    /**
     * Only the session keys, both first-sync flags and the logged-in flag are cleared. Language,
     * kids settings, the cache schema number and the category filters remain. The plain store is
     * committed synchronously, while the encrypted edit is applied asynchronously.
     */
    fun clearUserSession() {
        securePrefs.edit().remove(KEY_USERNAME).remove(KEY_PASSWORD).remove(KEY_EXP_DATE).apply()
        prefs.edit()
            .remove(KEY_USERNAME)
            .remove(KEY_PASSWORD)
            .remove(KEY_EXP_DATE)
            .putBoolean(KEY_FIRST_LOGIN_SYNC_DONE, false)
            .putBoolean("key_first_login_sync_done", false)
            .putBoolean(KEY_IS_LOGGED_IN, false)
            .commit()
    }

    /**
     * The session is cleared first, then the Room tables. Everything runs on IO because
     * clearUserSession commits to disk. The schema number is kept, so hasCachedContent afterwards
     * finds zero counts and returns false.
     */
    suspend fun clearAllData() {
        withContext(Dispatchers.IO) {
            clearUserSession()
            continueWatchingDao.clearAll()
            favoriteDao.clearAll()
            contentCacheDao.clearAllCache()
        }
    }

    /**
     * Returned by loadCachedContent, with all four lists empty when reading fails.
     */
    data class CachedContentResult(
        val categories: List<Category>,
        val liveChannels: List<LiveChannel>,
        val movies: List<Movie>,
        val series: List<Series>
    )

    /**
     * Passes straight through to AuthGateway without saving anything; callers store the session
     * with saveUserSession.
     */
    suspend fun authenticateGateway(username: String, pass: String): AuthResult = AuthGateway.authenticate(username, pass)

    // Room Database CRUD mutations
    suspend fun saveContinueWatching(item: ContinueWatching) {
        withContext(Dispatchers.IO) {
            continueWatchingDao.insertContinueWatching(item)
        }
    }

    /**
     * Continue-watching rows are removed by stream URL, while favorites below are removed and
     * looked up by title.
     */
    suspend fun removeContinueWatching(streamUrl: String) {
        withContext(Dispatchers.IO) {
            continueWatchingDao.deleteContinueWatching(streamUrl)
        }
    }

    suspend fun saveFavorite(item: Favorite) {
        withContext(Dispatchers.IO) {
            favoriteDao.insertFavorite(item)
        }
    }

    suspend fun removeFavorite(title: String) {
        withContext(Dispatchers.IO) {
            favoriteDao.deleteFavorite(title)
        }
    }

    suspend fun isFavorite(title: String): Boolean {
        return withContext(Dispatchers.IO) {
            favoriteDao.isFavorite(title)
        }
    }

    /**
     * A stored schema number below CACHE_SCHEMA_VERSION, where a missing key reads 0, triggers
     * purgeExcludedFromDb, which stamps the current number, and this call returns false. Example:
     * stored 0 gives a purge and false; on the next call the stored value is 7, and with 0 live
     * channels and 120 movies the result is true. Any exception also gives false.
     */
    suspend fun hasCachedContent(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // Invalidate if schema version is outdated
                val currentSchemaVer = prefs.getInt(KEY_CACHE_SCHEMA_VERSION, 0)
                if (currentSchemaVer < CACHE_SCHEMA_VERSION) {
                    purgeExcludedFromDb()
                    return@withContext false
                }
                val liveCount = contentCacheDao.getLiveCount()
                val moviesCount = contentCacheDao.getMoviesCount()
                liveCount > 0 || moviesCount > 0
            } catch (e: Exception) {
                Log.w(TAG, "hasCachedContent check error: ${e.message}")
                false
            }
        }
    }

    /**
     * This has two modes. With an outdated schema it clears only categories and live channels,
     * leaving movies and series, stamps the current version and returns without the exclusion
     * pass. Otherwise it deletes the live categories whose names ContentGateway now excludes,
     * along with their channels.
     */
    suspend fun purgeExcludedFromDb() {
        withContext(Dispatchers.IO) {
            try {
                val currentSchemaVer = prefs.getInt(KEY_CACHE_SCHEMA_VERSION, 0)
                if (currentSchemaVer < CACHE_SCHEMA_VERSION) {
                    // Outdated schema: clear cached categories and live channels
                    contentCacheDao.clearCategories()
                    contentCacheDao.clearLiveChannels()
                    prefs.edit().putInt(KEY_CACHE_SCHEMA_VERSION, CACHE_SCHEMA_VERSION).apply()
                    Log.i(TAG, "Cleared legacy cache for Schema Version $CACHE_SCHEMA_VERSION")
                    return@withContext
                }

                val allRawCats = contentCacheDao.getAllCategories()
                val blacklistedCats = allRawCats.filter { it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name) }
                if (blacklistedCats.isEmpty()) return@withContext
                val catDbIds = blacklistedCats.map { it.id }
                // A channel's categoryId may hold the full category id, the id without the "live_"
                // prefix, or the part after the last underscore, so all three forms are tried.
                // Example: "live_3_42" gives "live_3_42", "3_42" and "42".
                val remoteIds = blacklistedCats.flatMap { listOf(it.id, it.id.removePrefix("live_"), it.id.substringAfterLast('_')) }.distinct()
                contentCacheDao.deleteCategoriesByIds(catDbIds)
                contentCacheDao.deleteLiveChannelsByCategoryIds(remoteIds)
                Log.i(TAG, "Purged ${blacklistedCats.size} excluded categories and their channels from Room DB")
            } catch (e: Exception) {
                Log.w(TAG, "Error purging excluded categories from DB: ${e.message}")
            }
        }
    }

    suspend fun loadCachedContent(): CachedContentResult {
        return withContext(Dispatchers.IO) {
            try {
                // The exclusion filter is applied again below, so excluded live categories and
                // channels stay out of the result even if the purge failed and only logged.
                purgeExcludedFromDb()
                val allRawCats = contentCacheDao.getAllCategories()
                // Uses the same three id forms as purgeExcludedFromDb.
                val excludedLiveRemoteIds = allRawCats
                    .filter { it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name) }
                    .flatMap { listOf(it.id, it.id.removePrefix("live_"), it.id.substringAfterLast('_')) }
                    .toSet()

                val cachedCats = allRawCats
                    .filterNot { it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name) }
                    .map { Category(it.id, it.name, it.type, it.source_id) }

                val cachedLive = contentCacheDao.getAllLiveChannels()
                    .filterNot { excludedLiveRemoteIds.contains(it.categoryId) }
                    .map { LiveChannel(it.id, it.number, it.name, it.categoryId, it.logoUrl, it.streamUrl) }

                // Movies and series are not filtered; exclusion applies to live content only.
                val cachedMovies = contentCacheDao.getAllMovies().map { Movie(it.id, it.stream_id, it.title, it.poster, it.description, it.category_id, it.rating, it.stream_url, it.source_id, it.section, it.year) }
                val cachedSeries = contentCacheDao.getAllSeries().map { Series(it.id, it.series_id, it.stream_id, it.title, it.poster, it.description, it.category_id, it.rating, it.stream_url, it.source_id, it.section, it.year) }
                
                Log.d(TAG, "Loaded cache from Room: ${cachedLive.size} live, ${cachedMovies.size} movies, ${cachedSeries.size} series")
                CachedContentResult(cachedCats, cachedLive, cachedMovies, cachedSeries)
            } catch (e: Exception) {
                Log.e(TAG, "Error reading Room cache", e)
                // Any read error gives the same shape as an empty cache, so callers need no
                // separate error path.
                CachedContentResult(emptyList(), emptyList(), emptyList(), emptyList())
            }
        }
    }
    /**
     * Replaces the whole cache in one transaction (SaveCachedContentBlock, which leaves excluded
     * live categories out) and marks it with the current schema version, so the next start uses
     * it. The returned Int is the result of the Log call, not a content count.
     */
    suspend fun saveCachedContent(
        categories: List<Category>,
        liveChannels: List<LiveChannel>,
        movies: List<Movie>,
        series: List<Series>
    ): Int = withContext(Dispatchers.IO) {
        // Because of also, the schema number is written only when the block returns without
        // throwing; on failure the stored number stays unchanged.
        SaveCachedContentBlock(categories, liveChannels, movies, series, this@MainServerRepository).saveCachedContent()
            .also { prefs.edit().putInt(KEY_CACHE_SCHEMA_VERSION, CACHE_SCHEMA_VERSION).apply() }
    }

    // Parental Control Settings
    fun isKidsModeEnabled(): Boolean = prefs.getBoolean(KEY_KIDS_MODE_ENABLED, false)
    fun setKidsModeEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_KIDS_MODE_ENABLED, enabled).apply()

    /**
     * Checks the encrypted store, then the plain store, and returns an empty string when no PIN is
     * saved in either.
     */
    fun getKidsModePin(): String = securePrefs.getString(KEY_KIDS_MODE_PIN, null) ?: prefs.getString(KEY_KIDS_MODE_PIN, "") ?: ""
    fun setKidsModePin(pin: String) {
        securePrefs.edit().putString(KEY_KIDS_MODE_PIN, pin.trim()).apply()
        prefs.edit().remove(KEY_KIDS_MODE_PIN).apply()
    }

    /**
     * When no set has been saved, all sixteen section ids are allowed. A saved empty set means no
     * section is allowed.
     */
    fun getAllowedKidsSections(): Set<String> {
        val allSectionIds = setOf("LIVE", "MOVIES", "SERIES", "WEB_ARABIC", "WEB_CINEMA", "WEB_EDUCATION", "KIDS", "RADIO", "QURAN", "ADHAN", "MATCHES", "YOUTUBE", "NETFLIX", "SHAHID_VIP", "LANGUAGE", "LOGOUT")
        val saved = prefs.getStringSet(KEY_KIDS_MODE_ALLOWED, null)
        return saved ?: allSectionIds
    }

    fun setAllowedKidsSections(sections: Set<String>) {
        // The set is copied before storing, so later changes to the caller's set do not affect
        // what the editor writes.
        prefs.edit().putStringSet(KEY_KIDS_MODE_ALLOWED, HashSet(sections)).apply()
    }

    companion object {
        private const val PREFS_NAME = "drak_cinema_auth_prefs"
        private const val KEY_IS_LOGGED_IN = "is_logged_in"
        private const val KEY_USERNAME = "auth_username"
        private const val KEY_PASSWORD = "auth_password"
        private const val KEY_EXP_DATE = "auth_exp_date"
        private const val KEY_LANGUAGE = "app_language"
        private const val KEY_LAST_SEEN_NOTIFICATION = "last_seen_notification"
        /**
         * This key is spelled differently from the literal "key_first_login_sync_done" used beside
         * it; both are read and written together.
         */
        private const val KEY_FIRST_LOGIN_SYNC_DONE = "isFirstLoginSyncDone"
        private const val TAG = "MainServerRepository"
        
        // kids keys
        private const val KEY_KIDS_MODE_ENABLED = "kids_mode_enabled"
        private const val KEY_KIDS_MODE_PIN = "kids_mode_pin"
        private const val KEY_KIDS_MODE_ALLOWED = "kids_mode_allowed_sections"

        // Cache Schema version
        private const val CACHE_SCHEMA_VERSION = 7
        /**
         * The number stored under this key is compared with CACHE_SCHEMA_VERSION. Raising the
         * constant, or renaming the key so that it reads 0, makes the existing cache count as
         * outdated and triggers the one-time clear of categories and live channels.
         */
        private const val KEY_CACHE_SCHEMA_VERSION = "key_cache_schema_version_v7"
        
        // Dynamic Category Filters key
        private const val KEY_DYNAMIC_HIDDEN_CATEGORIES = "key_dynamic_hidden_categories"
        private const val KEY_DYNAMIC_FORCE_VISIBLE_CATEGORIES = "key_dynamic_force_visible_categories"
    }
}
