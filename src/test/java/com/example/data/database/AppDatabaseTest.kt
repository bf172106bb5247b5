/*
 * Exercises the Room-backed storage only through MainServerRepository, as the app does. Favourites
 * and continue-watching rows are written, read back through their flows and removed. The catalogue
 * cache is saved, loaded and filtered. Each flow is sampled with first(), so assertions see the
 * table as it stands. The catalogue test sets ContentGateway's global filters and resets them in
 * finally, because other tests share that state.
 */
package com.example.data.database

import com.example.data.model.Category
import com.example.data.model.LiveChannel
import com.example.data.model.Movie
import com.example.data.model.Series
import com.example.data.network.ContentGateway
import com.example.data.repository.MainServerRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Room database (AppDatabase.getDatabase) through MainServerRepository. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    /**
     * Built on the Robolectric application; its calls suspend, hence runBlocking in each test.
     */
    private val repository = MainServerRepository(RuntimeEnvironment.getApplication())

    @Test
    fun favouritesAndContinueWatchingAreSavedListedAndRemoved() = runBlocking {
        // Favourites are keyed by title: isFavorite and removeFavorite take the title alone.
        repository.saveFavorite(Favorite("Ocean Deep", "movie", null, "8.1", "2021", null, "http://x/movie/u/p/1102.mkv"))
        assertTrue(repository.isFavorite("Ocean Deep"))
        assertEquals(listOf("Ocean Deep"), repository.favoritesFlow.first().map { it.title })
        repository.removeFavorite("Ocean Deep")
        assertFalse(repository.isFavorite("Ocean Deep"))
        assertEquals(0, repository.favoritesFlow.first().size)

        // 'new' carries 200 where 'old' carries 100 in the same position, and the flow lists 'new'
        // first.
        repository.saveContinueWatching(ContinueWatching("old", "http://x/old.mp4", "Old", null, 1, 10, 100, "movie"))
        repository.saveContinueWatching(ContinueWatching("new", "http://x/new.mp4", "New", null, 5, 10, 200, "series", "Old Cities", 1, 2))
        assertEquals(listOf("new", "old"), repository.continueWatchingFlow.first().map { it.id })
        // Removal is by stream URL, not by id.
        repository.removeContinueWatching("http://x/new.mp4")
        assertEquals(listOf("old"), repository.continueWatchingFlow.first().map { it.id })
    }

    @Test
    fun catalogueCacheRoundTrip() = runBlocking {
        // A fresh install reports no cache (outdated schema) before anything is saved
        assertFalse(repository.hasCachedContent())
        val categories = listOf(Category("live_1", "News", "live"), Category("live_2", "Sports", "live"), Category("movies_11", "Documentaries", "movies"))
        val channels = listOf(LiveChannel("101", "1", "News One", "1"), LiveChannel("201", "2", "Sport One", "2", null, "http://x/live/201.ts"))
        // Movies must match in full and in order, while series are compared by id only.
        val movies = listOf(Movie("1102", 1102, "Ocean Deep", category_id = "11", year = 2021))
        val series = listOf(Series(null, "2101", title = "Old Cities", category_id = "21"))
        repository.saveCachedContent(categories, channels, movies, series)
        assertTrue(repository.hasCachedContent())

        val cached = repository.loadCachedContent()
        assertEquals(categories.toSet(), cached.categories.toSet())
        assertEquals(channels.toSet(), cached.liveChannels.toSet())
        assertEquals(movies, cached.movies)
        assertEquals(listOf("2101"), cached.series.map { it.id })

        // A live category hidden by the config leaves the cache with its channels
        ContentGateway.updateDynamicFilters(listOf("Sports"), emptyList())
        try {
            val filtered = repository.loadCachedContent()
            assertEquals(listOf("live_1", "movies_11"), filtered.categories.map { it.id }.sorted())
            assertEquals(listOf("101"), filtered.liveChannels.map { it.id })
        } finally {
            // The filters are global to ContentGateway, so they are cleared even when an assertion
            // fails.
            ContentGateway.updateDynamicFilters(emptyList(), emptyList())
        }
    }
}
