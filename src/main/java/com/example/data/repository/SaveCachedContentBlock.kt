/*
 * Converts fetched categories, live channels, movies and series into Room cache rows and passes
 * all four lists to the DAO's replaceAllCache in one call. Live categories whose names
 * ContentGateway reports as excluded are dropped, along with the channels filed under their remote
 * ids. Movies and series are not filtered. Any exception is caught and logged, so the caller never
 * sees a failure.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.database.CachedCategory
import com.example.data.database.CachedLiveChannel
import com.example.data.database.CachedMovie
import com.example.data.database.CachedSeries
import com.example.data.model.Category
import com.example.data.model.LiveChannel
import com.example.data.model.Movie
import com.example.data.model.Series
import com.example.data.network.ContentGateway

internal class SaveCachedContentBlock(
    private val categories: List<Category>,
    private val liveChannels: List<LiveChannel>,
    private val movies: List<Movie>,
    private val series: List<Series>,
    private val repository: MainServerRepository
) {
    // Returns the result of the Log call that reports success or failure.
    suspend fun saveCachedContent(): Int {
        return try {
            // The channel filter below checks each channel's categoryId against this set, so
            // channels are tied to categories by remote_category_id rather than by id.
            val excludedLiveRemoteIds = categories
                .filter { it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name) }
                .map { it.remote_category_id }
                .toSet()

            val dbCats = categories
                .filter { !(it.type == "live" && ContentGateway.isLiveCategoryExcluded(it.name)) }
                .map { CachedCategory(it.id, it.name, it.type, it.source_id) }
            val dbLive = liveChannels
                .filter { !excludedLiveRemoteIds.contains(it.categoryId) }
                .map { CachedLiveChannel(it.id, it.number, it.name, it.categoryId, it.logoUrl, it.streamUrl) }
            val dbMovies = movies.map {
                CachedMovie(it.id, it.stream_id, it.title, it.poster, it.description, it.category_id, it.rating, it.stream_url, it.source_id, it.section, it.year)
            }
            val dbSeries = series.map {
                // The cache key is id when it is non-null, otherwise series_id, otherwise title.
                CachedSeries(it.id ?: it.series_id ?: it.title, it.series_id, it.stream_id, it.title, it.poster, it.description, it.category_id, it.rating, it.stream_url, it.source_id, it.section, it.year)
            }
            // This runs only after all four lists are built, so an exception during mapping skips
            // the write entirely.
            repository.contentCacheDao.replaceAllCache(dbCats, dbLive, dbMovies, dbSeries)
            Log.d("MainServerRepository", "Saved ${dbLive.size} live, ${dbMovies.size} movies, ${dbSeries.size} series to Room Cache successfully")
        } catch (e: Exception) {
            Log.e("MainServerRepository", "Error saving Room cache", e)
        }
    }

}
