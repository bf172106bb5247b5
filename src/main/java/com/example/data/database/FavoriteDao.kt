/*
 * Room DAO for favorites keyed by title: inserting an existing title replaces its row, and
 * deleting by title removes that row.
 */
package com.example.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavorite(item: Favorite)

    /**
     * EXISTS yields 0 or 1, which Room returns as the Boolean; LIMIT 1 stops at the first match.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE title = :title LIMIT 1)")
    suspend fun isFavorite(title: String): Boolean

    @Query("SELECT * FROM favorites")
    fun getAllFavoritesFlow(): Flow<List<Favorite>>

    @Query("DELETE FROM favorites WHERE title = :title")
    suspend fun deleteFavorite(title: String)

    @Query("DELETE FROM favorites")
    suspend fun clearAll()
}
