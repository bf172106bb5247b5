/*
 * Fetches each catalogue action from the IptvPanel server and checks the parsed models field by
 * field, including the stream URLs ContentGateway builds from host, credentials and stream id. It
 * also covers the name-based category filters, which are global state in ContentGateway and are
 * reset in finally, and the refusal of an expired account.
 */
package com.example.data.network

import com.example.stubs.IptvPanel
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ContentGateway against the panel stand-in's catalogue (stubs/panel-catalogue.json). */
@RunWith(RobolectricTestRunner::class)
class ContentGatewayTest {
    @Before
    fun startPanel() = IptvPanel.ensureStarted()

    @Test
    fun eachCatalogueActionParses() = runBlocking {
        // The account lasts an hour, long enough for the test.
        IptvPanel.addAccount("viewer", "secret", System.currentTimeMillis() / 1000 + 3600)
        val live = ContentGateway.fetchLiveCategories("viewer", "secret")
        assertEquals(listOf("live_1" to "News", "live_2" to "Sports", "live_3" to "Quran TV"), live.map { it.id to it.name })
        assertEquals(listOf("movies_11", "movies_12"), ContentGateway.fetchVodCategories("viewer", "secret").map { it.id })
        // Series categories expose the panel's own id, without the live_ or movies_ prefix the
        // others carry.
        assertEquals(listOf("21", "22"), ContentGateway.fetchSeriesCategories("viewer", "secret").map { it.remote_category_id })

        val channel = ContentGateway.fetchLiveStreams("viewer", "secret").first()
        // Stream URL layout: host and port, kind, username, password, then stream id with its
        // extension.
        assertEquals(listOf("101", "1", "News One", "1", "http://auth.example:8080/live/viewer/secret/101.ts"),
            listOf(channel.id, channel.number, channel.name, channel.categoryId, channel.streamUrl))
        val movie = ContentGateway.fetchVodStreams("viewer", "secret")[1]
        assertEquals(listOf<Any?>("1102", 1102, "Ocean Deep", "11", "8.1", 2021, "http://auth.example:8080/movie/viewer/secret/1102.mkv"),
            listOf(movie.id, movie.stream_id, movie.title, movie.category_id, movie.rating, movie.year, movie.stream_url))
        // The built movie URL is really requested, and the panel must answer 200.
        assertEquals(200, (URL(movie.stream_url).openConnection() as HttpURLConnection).responseCode)
        val series = ContentGateway.fetchSeriesStreams("viewer", "secret").first()
        assertEquals(listOf<Any?>("2101", "2101", "Old Cities", "https://media.example/covers/cities.jpg", 2020),
            listOf(series.id, series.series_id, series.title, series.poster, series.year))

        val info = ContentGateway.fetchSeriesInfo("viewer", "secret", "2101")!!
        // Seasons map their number to an episode count. Episodes are grouped under the season
        // number as a string key.
        assertEquals(listOf(1 to 2, 2 to 1), info.seasons.map { it.seasonNumber to it.episodeCount })
        val episode = info.episodes.getValue("2")[0]
        assertEquals(listOf<Any?>("210201", 1, "00:45:00", "http://auth.example:8080/series/viewer/secret/210201.mkv"),
            listOf(episode.id, episode.episodeNum, episode.info?.duration, episode.streamUrl))

        // A hidden category leaves the list and hands its panel id on for the channel filter
        ContentGateway.updateDynamicFilters(listOf("sport"), emptyList())
        try {
            // The lowercase filter sport hides the Sports category, so the name match is not
            // exact-case.
            val result = ContentGateway.fetchLiveCategoriesWithExcluded("viewer", "secret")
            assertEquals(listOf("News", "Quran TV") to setOf("2"), result.categories.map { it.name } to result.excludedCategoryIds)
            // Passing the excluded ids drops category 2's channels, leaving 101, 102 and 301 from
            // the other categories.
            assertEquals(listOf("101", "102", "301"), ContentGateway.fetchLiveStreams("viewer", "secret", result.excludedCategoryIds).map { it.id })
            // The second list names categories kept despite the first, so Sports listed there is
            // no longer excluded.
            ContentGateway.updateDynamicFilters(listOf("sport"), listOf("Sports"))
            assertEquals(false, ContentGateway.isLiveCategoryExcluded("Sports"))
        } finally {
            ContentGateway.updateDynamicFilters(emptyList(), emptyList())
        }
    }

    @Test
    fun expiredAccountIsRefused() = runBlocking {
        // An expired account makes the VOD fetch throw SubscriptionExpiredException carrying HTTP
        // status 403.
        try {
            ContentGateway.fetchVodStreams("expired_user", "expired_pass")
            fail("an expired account got the catalogue")
        } catch (e: SubscriptionExpiredException) {
            assertEquals(403, e.statusCode)
        }
        // Series info fails softly instead, returning null.
        assertNull(ContentGateway.fetchSeriesInfo("expired_user", "expired_pass", "2101"))
    }
}
