/*
 * Turns panel JSON into app models. Each public fetch calls request for one action, fetchList
 * turns a JSON array into objects, and the mappers build Category, LiveChannel, Movie, Series or
 * SeriesInfo with stream URLs that embed the encoded credentials. The live category filters are
 * shared state set by updateDynamicFilters and read on every live fetch, so new filters apply from
 * the next fetch on. Call fetchLiveCategoriesWithExcluded before fetchLiveStreams to get the ids
 * that drop hidden channels.
 */
package com.example.data.network

import android.util.Log
import com.example.data.model.Category
import com.example.data.model.LiveChannel
import com.example.data.model.Movie
import com.example.data.model.MovieJsonAdapter
import com.example.data.model.Series
import com.example.data.model.SeriesJsonAdapter
import com.squareup.moshi.Moshi
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * The IPTV catalogue client: the player_api.php actions of the panel that AuthGateway logs into.
 * Categories get their type as an id prefix ("live_12"); channels, movies and series keep the
 * panel's own category_id ("12"). A refused or expired account throws SubscriptionExpiredException.
 */
object ContentGateway {
    private const val TAG = "ContentGateway"

    data class LiveCategoriesFetchResult(
        val categories: List<Category>,
        val excludedCategoryIds: Set<String>
    )

    /**
     * One client is reused by every request; a slow panel fails after 15 s connecting or 30 s
     * waiting for data.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val moshi = Moshi.Builder().build()
    private val movieAdapter = MovieJsonAdapter(moshi)
    private val seriesAdapter = SeriesJsonAdapter(moshi)

    // Live category filters from the app config: hidden names, and names kept visible anyway
    @Volatile private var dynamicHiddenCategories: List<String> = emptyList()
    /**
     * Volatile so a list swapped in by updateDynamicFilters is seen by the IO threads that read it
     * during fetches.
     */
    @Volatile private var dynamicForceVisibleCategories: List<String> = emptyList()

    fun updateDynamicFilters(hidden: List<String>, forceVisible: List<String>) {
        dynamicHiddenCategories = hidden
        dynamicForceVisibleCategories = forceVisible
    }

    fun getDynamicHiddenCategories(): List<String> = dynamicHiddenCategories

    fun getDynamicForceVisibleCategories(): List<String> = dynamicForceVisibleCategories

    /**
     * A name containing a hidden entry is excluded, unless a force-visible entry names it exactly;
     * both ignore case and surrounding spaces.
     */
    fun isLiveCategoryExcluded(name: String): Boolean {
        // Example: with hidden ["sport"] and force-visible ["Sport News"], " sport news " is kept
        // and "Sports HD" is excluded. Blank hidden entries are skipped, since an empty substring
        // would match every name.
        val trimmed = name.trim()
        return dynamicHiddenCategories.any { it.isNotBlank() && trimmed.contains(it.trim(), ignoreCase = true) } &&
            dynamicForceVisibleCategories.none { trimmed.equals(it.trim(), ignoreCase = true) }
    }

    /**
     * The live categories that are not excluded, and the panel ids of the excluded ones (the ids
     * their channels carry).
     */
    suspend fun fetchLiveCategoriesWithExcluded(user: String, pass: String): LiveCategoriesFetchResult {
        // partition puts matching items first, so excluded holds the hidden categories; "live_12"
        // becomes "12", the form a channel's categoryId takes.
        val (excluded, kept) = fetchCategories(user, pass, "get_live_categories", "live").partition { isLiveCategoryExcluded(it.name) }
        return LiveCategoriesFetchResult(kept, excluded.map { it.remote_category_id }.toSet())
    }

    suspend fun fetchLiveCategories(user: String, pass: String): List<Category> =
        fetchLiveCategoriesWithExcluded(user, pass).categories

    suspend fun fetchVodCategories(user: String, pass: String): List<Category> =
        fetchCategories(user, pass, "get_vod_categories", "movies")

    suspend fun fetchSeriesCategories(user: String, pass: String): List<Category> =
        fetchCategories(user, pass, "get_series_categories", "series")

    /**
     * excludedCategoryIds holds bare panel ids; the default empty set keeps every channel. Live
     * channels always get stream URLs ending in .ts.
     */
    suspend fun fetchLiveStreams(user: String, pass: String, excludedCategoryIds: Set<String> = emptySet()): List<LiveChannel> =
        fetchList(user, pass, "get_live_streams").map {
            val id = it.optString("stream_id")
            LiveChannel(id, it.optString("num"), it.optString("name"), it.optString("category_id"), text(it, "stream_icon"), streamUrl("live", user, pass, id, "ts"))
        }.filterNot { excludedCategoryIds.contains(it.categoryId) }

    suspend fun fetchVodStreams(user: String, pass: String): List<Movie> =
        fetchList(user, pass, "get_vod_streams").map {
            // The adapter reads the keys the panel shares with Movie (stream_id, category_id, rating, year)
            val id = it.optString("stream_id")
            // The !! turns a null parse into an exception that fails the whole list. The copy then
            // sets the fields whose panel keys differ, using mp4 when no container_extension is
            // given.
            movieAdapter.fromJson(it.toString())!!.copy(
                id = id,
                title = it.optString("name"),
                poster = text(it, "stream_icon"),
                description = text(it, "plot"),
                stream_url = streamUrl("movie", user, pass, id, text(it, "container_extension") ?: "mp4")
            )
        }

    suspend fun fetchSeriesStreams(user: String, pass: String): List<Series> =
        fetchList(user, pass, "get_series").map {
            // The adapter reads series_id, category_id, rating and year; episodes get their own URLs
            seriesAdapter.fromJson(it.toString())!!.copy(
                id = it.optString("series_id"),
                title = it.optString("name"),
                poster = text(it, "cover"),
                description = text(it, "plot")
            )
        }

    /**
     * Seasons and episodes of one series, or null when the panel gives none or cannot be reached.
     */
    suspend fun fetchSeriesInfo(user: String, pass: String, seriesId: String): SeriesInfo? = try {
        // series_id is URL-encoded into the query; any exception below,
        // SubscriptionExpiredException and IOException included, is caught and becomes null.
        val json = JSONObject(request(user, pass, "get_series_info", "&series_id=${encode(seriesId)}"))
        val seasons = objects(json.optJSONArray("seasons")).map {
            Season(it.optInt("season_number"), it.optString("name"), it.optInt("episode_count"))
        }
        val episodesJson = json.optJSONObject("episodes") ?: JSONObject()
        // Episodes are keyed by the panel's season key string, such as "1", not by Season.number;
        // a missing episodes object gives an empty map.
        val episodes = episodesJson.keys().asSequence().associateWith { season ->
            objects(episodesJson.optJSONArray(season)).map {
                val id = it.optString("id")
                val extension = text(it, "container_extension") ?: "mp4"
                // info stays null when the episode has no info object.
                val info = it.optJSONObject("info")?.let { infoJson -> EpisodeInfo(text(infoJson, "movie_image"), text(infoJson, "duration"), text(infoJson, "rating")) }
                Episode(id, it.optInt("episode_num"), it.optString("title"), extension, info, streamUrl("series", user, pass, id, extension))
            }
        }
        SeriesInfo(seasons, episodes)
    } catch (e: Exception) {
        Log.e(TAG, "Series info for $seriesId failed: ${e.message}")
        null
    }

    private suspend fun fetchCategories(user: String, pass: String, action: String, type: String): List<Category> =
        fetchList(user, pass, action).map { Category("${type}_${it.optString("category_id")}", it.optString("category_name"), type) }

    private suspend fun fetchList(user: String, pass: String, action: String): List<JSONObject> {
        // Only a body starting with [ is parsed; anything else, such as {} or an active user_info
        // object, yields an empty list.
        val body = request(user, pass, action)
        // Some panels answer an empty list as an object
        return if (body.startsWith("[")) objects(JSONArray(body)) else emptyList()
    }

    /**
     * One action on player_api.php. 401/403, or a user_info block in place of the catalogue that
     * does not show an active account, throw SubscriptionExpiredException; other failures throw
     * IOException.
     */
    private suspend fun request(user: String, pass: String, action: String, extra: String = ""): String = withContext(Dispatchers.IO) {
        // Example: user "a b" is sent as username=a+b, since URLEncoder uses form encoding.
        val url = "${AuthGateway.AUTH_SERVER_URL}/player_api.php?username=${encode(user)}&password=${encode(pass)}&action=$action$extra"
        Log.d(TAG, "Fetching $action")
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "DrakCinema/2.0")
            .header("Accept", "application/json")
            .build()
        // use closes the response on every path, including the throws below.
        httpClient.newCall(request).execute().use { response ->
            if (response.code == 401 || response.code == 403) throw SubscriptionExpiredException(response.code)
            if (!response.isSuccessful) throw IOException("Panel answered ${response.code} to $action")
            // A missing body reads as an empty string, which fetchList treats as no items.
            val body = response.body?.string()?.trim() ?: ""
            // Example: {"user_info":{"status":"Expired"}} throws with code 401, while status
            // "active" passes in any letter case; an object without user_info is returned as it
            // is.
            val userInfo = if (body.startsWith("{")) JSONObject(body).optJSONObject("user_info") else null
            if (userInfo != null && !userInfo.optString("status").equals("Active", ignoreCase = true)) {
                throw SubscriptionExpiredException(401)
            }
            body
        }
    }

    /**
     * Example: streamUrl("movie", user, pass, "42", "mkv") gives the server URL plus
     * /movie/<user>/<pass>/42.mkv.
     */
    private fun streamUrl(type: String, user: String, pass: String, id: String, extension: String) =
        "${AuthGateway.AUTH_SERVER_URL}/$type/${encode(user)}/${encode(pass)}/$id.$extension"

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /**
     * getJSONObject throws when an element is not an object; outside fetchSeriesInfo that aborts
     * the fetch.
     */
    private fun objects(array: JSONArray?): List<JSONObject> =
        if (array == null) emptyList() else (0 until array.length()).map { array.getJSONObject(it) }

    // A missing, null or blank value reads as null
    private fun text(json: JSONObject, key: String): String? =
        if (json.isNull(key)) null else json.optString(key).ifBlank { null }
}
