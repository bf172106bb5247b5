/*
 * Reads each Firestore-backed flow of FirebaseRepository and SleepModeRepository once with
 * first(), checking that the stored documents fill the model fields the screens use. The playlist
 * test uses withDocument to set the items of the quran document in media_playlists for the block
 * it wraps.
 */
package com.example.data.repository

import android.content.Context
import com.example.AppSession.Companion.withDocument
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Firestore flows the screens read, from the stand-in's data (stubs/firestore.json). */
@RunWith(RobolectricTestRunner::class)
class FirebaseRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun observeAppConfigDeliversTheStoredConfig() = runBlocking {
        // first() takes the first emission and ends collection, so no listener stays open after
        // the read.
        val config = FirebaseRepository.observeAppConfig(context).first()
        assertEquals("DEENIPEDIA TV", config.appTitle)
        assertEquals("https://media.example/images/card_live.jpg", config.liveCardBg)
        assertEquals("https://media.example/videos/kids_sleep.mp4", config.kidsSleepVideoUrl)
    }

    @Test
    fun theOtherFlowsFillTheModelsFields() = runBlocking {
        assertEquals("https://media.example/adhkar/morning.mp3", FirebaseRepository.observeIslamicAdhkar(context).first().morningUrl)
        val reciter = FirebaseRepository.observeQuranReciters(context).first().first()
        assertEquals("Reciter One" to "https://media.example/quran/one/", reciter.reciterName to reciter.serverUrl)
        // Library items arrive in the listed order, id 2 before 1, not sorted by id.
        assertEquals(listOf("2" to "https://media.example/library/2.mp4", "1" to "https://media.example/library/1.mp4"),
            FirebaseRepository.observeIslamicLibrary(context).first().map { it.id to it.videoUrl })
        assertEquals("https://media.example/sleep/rain.mp4", SleepModeRepository.observeSleepVideos(context).first().rainUrl)
    }

    @Test
    fun theQuranPlaylistSkipsEntriesThatAreNotMaps() = runBlocking {
        // A plain string, a null and one map: only the map becomes an entry. Its id counts the
        // item's position from 0, so the third item becomes quran_cloud_2.
        val items = listOf("https://media.example/quran/001.mp3", null, mapOf("title" to "Al-Mulk", "url" to "https://media.example/quran/067.mp3"))
        withDocument("media_playlists", "quran", { it["items"] = items }) {
            assertEquals(listOf("quran_cloud_2" to "Al-Mulk"), FirebaseRepository.observeQuranPlaylist(context).first().map { it.id to it.title })
        }
    }
}
