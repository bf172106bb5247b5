/*
 * Keeps a local copy of categories, live channels, movies and series in four Room tables, with
 * bulk inserts, whole-table reads, row counts and deletes. Callers can patch the category and
 * live-channel tables by id, or swap all four tables at once through the two transactional
 * helpers, whose clears and inserts commit or roll back together.
 */
package com.example.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * DAO for managing cached content.
 */
@Dao
interface ContentCacheDao {

    // ==================== INSERTS ====================

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<CachedCategory>)

    /**
     * REPLACE means a channel whose primary key already exists overwrites the stored row instead
     * of failing the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLiveChannels(channels: List<CachedLiveChannel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovies(movies: List<CachedMovie>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSeries(series: List<CachedSeries>)

    // ==================== GETTERS — Load everything at once ====================

    @Query("SELECT * FROM cached_categories")
    suspend fun getAllCategories(): List<CachedCategory>

    @Query("SELECT * FROM cached_live_channels")
    suspend fun getAllLiveChannels(): List<CachedLiveChannel>

    @Query("SELECT * FROM cached_movies")
    suspend fun getAllMovies(): List<CachedMovie>

    @Query("SELECT * FROM cached_series")
    suspend fun getAllSeries(): List<CachedSeries>

    // ==================== COUNTS ====================

    @Query("SELECT COUNT(*) FROM cached_live_channels")
    suspend fun getLiveCount(): Int

    @Query("SELECT COUNT(*) FROM cached_movies")
    suspend fun getMoviesCount(): Int

    @Query("SELECT COUNT(*) FROM cached_series")
    suspend fun getSeriesCount(): Int

    // ==================== PARTIAL DELETES ====================

    @Query("DELETE FROM cached_live_channels WHERE categoryId IN (:catIds)")
    suspend fun deleteLiveChannelsByCategoryIds(catIds: List<String>)

    /**
     * Removes only category rows; channels filed under those ids stay unless
     * deleteLiveChannelsByCategoryIds is also called with the same list.
     */
    @Query("DELETE FROM cached_categories WHERE id IN (:ids)")
    suspend fun deleteCategoriesByIds(ids: List<String>)

    // ==================== DELETES ====================

    @Query("DELETE FROM cached_categories")
    suspend fun clearCategories()

    @Query("DELETE FROM cached_live_channels")
    suspend fun clearLiveChannels()

    @Query("DELETE FROM cached_movies")
    suspend fun clearMovies()

    @Query("DELETE FROM cached_series")
    suspend fun clearSeries()

    /**
     * All four clears share one transaction, so if any of them fails, no table is left emptied.
     */
    @Transaction
    suspend fun clearAllCache() {
        clearCategories()
        clearLiveChannels()
        clearMovies()
        clearSeries()
    }

    @Transaction
    suspend fun replaceAllCache(
        categories: List<CachedCategory>,
        live: List<CachedLiveChannel>,
        movies: List<CachedMovie>,
        series: List<CachedSeries>
    ) {
        // Clearing before inserting drops rows absent from the new lists, which REPLACE alone
        // would leave behind.
        clearCategories()
        clearLiveChannels()
        clearMovies()
        clearSeries()
        // An empty list skips its insert, so that table ends with zero rows; for example, an empty
        // movies list leaves cached_movies empty.
        if (categories.isNotEmpty()) insertCategories(categories)
        if (live.isNotEmpty()) insertLiveChannels(live)
        if (movies.isNotEmpty()) insertMovies(movies)
        if (series.isNotEmpty()) insertSeries(series)
    }
}
