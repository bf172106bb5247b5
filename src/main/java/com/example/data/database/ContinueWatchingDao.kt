/*
 * Holds one resume entry per id in continue_watching, with lookup, a Flow of all entries ordered
 * newest first by lastWatchedTime, upsert and deletes.
 */
package com.example.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * DAO to manage continue watching items.
 */
@Dao
interface ContinueWatchingDao {
    @Query("SELECT * FROM continue_watching WHERE id = :id LIMIT 1")
    suspend fun getContinueWatching(id: String): ContinueWatching?

    @Query("SELECT * FROM continue_watching ORDER BY lastWatchedTime DESC")
    fun getAllContinueWatchingFlow(): Flow<List<ContinueWatching>>

    /**
     * Saving an existing id replaces the whole row, updating its progress and its place in the
     * Flow's order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContinueWatching(item: ContinueWatching)

    @Query("DELETE FROM continue_watching WHERE id = :id")
    suspend fun deleteContinueWatching(id: String)

    @Query("DELETE FROM continue_watching")
    suspend fun clearAll()
}
