/*
 * Holds one process-wide Room database over six entity tables and hands out its three DAOs;
 * callers go through getDatabase, which builds the instance once and then reuses it.
 */
package com.example.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Local database for continue watching progress, favorites and cached catalog content.
 */
@Database(
    entities = [
        ContinueWatching::class,
        Favorite::class,
        CachedCategory::class,
        CachedLiveChannel::class,
        CachedMovie::class,
        CachedSeries::class
    ],
    version = 7,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun contentCacheDao(): ContentCacheDao
    abstract fun continueWatchingDao(): ContinueWatchingDao
    abstract fun favoriteDao(): FavoriteDao

    companion object {
        /**
         * Volatile so that the unlocked first read in getDatabase sees an instance published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // A thread that waited on the lock takes the instance built meanwhile.
                INSTANCE?.let { return it }
                // The database is built on the application context, and no migrations are given,
                // so a version change drops and recreates every table.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "drak_cinema_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
