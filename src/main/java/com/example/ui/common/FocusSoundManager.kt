/*
 * Plays one short navigation sound through a single shared SoundPool, fetching the sound from a
 * URL on an IO coroutine and caching it in the app cache directory. init builds the pool and
 * registers a listener; updateSoundUrl calls init, downloads the file if needed and asks the pool
 * to load it. The listener then sets loadedSoundId and isSoundLoaded, and playNavigationSound
 * plays only once that flag is true. State is shared between the caller, the download coroutine
 * and the listener. After release, init or updateSoundUrl must run again before any sound can
 * play.
 */
package com.example.ui.common

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object FocusSoundManager {
    private const val TAG = "FocusSoundManager"

    /**
     * The IO dispatcher is used because the download and file work block. Only individual jobs are
     * cancelled, never the scope itself.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Holds the latest download so that a newer URL cancels the one in progress.
     */
    private var downloadJob: Job? = null

    private var soundPool: SoundPool? = null
    /**
     * SoundPool sample ids are positive, so 0 means no sample; the > 0 checks below rely on this.
     */
    private var loadedSoundId: Int = 0
    private var isSoundLoaded: Boolean = false
    /**
     * Holds the stream id returned by play, with 0 meaning that no stream is tracked.
     */
    private var lastStreamId: Int = 0
    private var isInitialized = false

    /**
     * The most recently requested URL. The download compares against it afterwards so that a
     * finished but outdated download is not loaded.
     */
    private var activeSoundUrl: String = ""

    /**
     * Initializes the SoundPool once.
     */
    fun init(context: Context) {
        // Repeat calls return here instead of building a second pool; release resets both
        // conditions.
        if (isInitialized && soundPool != null) return
        try {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            soundPool = SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(audioAttributes)
                .build()

            // load returns an id at once, but the sample is playable only after this callback
            // reports status 0. This is the only place where isSoundLoaded becomes true.
            soundPool?.setOnLoadCompleteListener { _, sampleId, status ->
                if (status == 0) {
                    loadedSoundId = sampleId
                    isSoundLoaded = true
                    Log.d(TAG, "Navigation sound loaded into SoundPool successfully (sampleId=$sampleId)")
                } else {
                    Log.w(TAG, "Failed loading navigation sound into SoundPool, status=$status")
                    isSoundLoaded = false
                }
            }
            // If building the pool throws, this flag stays false, so the next call tries again.
            isInitialized = true
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing FocusSoundManager: ${e.message}", e)
        }
    }

    /**
     * Updates the navigation sound URL. If it changes, downloads and caches it locally,
     * then loads it into memory.
     */
    fun updateSoundUrl(context: Context, soundUrl: String) {
        init(context)

        val cleanUrl = soundUrl.trim()
        // A blank URL unloads the current sound and forgets the URL, which turns the navigation
        // sound off.
        if (cleanUrl.isEmpty()) {
            clearSound()
            activeSoundUrl = ""
            return
        }

        // The method skips work only when the same URL has finished loading. The same URL while
        // its load is still pending starts a new job.
        if (cleanUrl == activeSoundUrl && isSoundLoaded) {
            // Already loaded, no need to re-load
            return
        }

        activeSoundUrl = cleanUrl
        // Cancellation is cooperative and does not interrupt blocking I/O, which is why step 3
        // rechecks activeSoundUrl.
        downloadJob?.cancel()
        downloadJob = scope.launch {
            try {
                // 1. Prepare cache directory
                val cacheDir = File(context.cacheDir, "ui_sounds")
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs()
                }

                // The first match wins over the whole string, query included. For example,
                // "a.wav?x=.mp3" gives ".mp3".
                val extension = when {
                    cleanUrl.contains(".mp3", ignoreCase = true) -> ".mp3"
                    cleanUrl.contains(".wav", ignoreCase = true) -> ".wav"
                    cleanUrl.contains(".ogg", ignoreCase = true) -> ".ogg"
                    cleanUrl.contains(".m4a", ignoreCase = true) -> ".m4a"
                    else -> ".audio"
                }

                // The URL's hash gives each URL a stable file name across runs, for example
                // "nav_sound_12345.mp3".
                val hash = Math.abs(cleanUrl.hashCode()).toString()
                val cachedFile = File(cacheDir, "nav_sound_$hash$extension")

                // 2. Download unless a cached copy exists
                if (!(cachedFile.exists() && cachedFile.length() >= 100)) {
                    // Download process
                    val tempFile = File(cacheDir, "temp_nav_$hash.tmp")
                    val url = URL(cleanUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    connection.connectTimeout = 8000
                    connection.readTimeout = 10000
                    connection.instanceFollowRedirects = true
                    connection.requestMethod = "GET"
                    val responseCode = connection.responseCode

                    // On a non-2xx response nothing is written, step 3 finds no file, and the
                    // previous sound stays loaded.
                    if (responseCode in 200..299) {
                        connection.inputStream.use { input ->
                            FileOutputStream(tempFile).use { output ->
                                input.copyTo(output)
                            }
                        }
                        if (tempFile.exists() && tempFile.length() > 100) {
                            if (cachedFile.exists()) cachedFile.delete()
                            tempFile.renameTo(cachedFile)
                        } else {
                            tempFile.delete()
                        }
                    }
                    connection.disconnect()
                }

                // 3. Load into SoundPool, unless a newer URL has replaced this one meanwhile
                if (cachedFile.exists() && cachedFile.length() > 100 && cleanUrl == activeSoundUrl) {
                    // Stops here if release cleared the pool during the download.
                    val pool = soundPool ?: return@launch
                    val oldSoundId = loadedSoundId
                    // Playback is suppressed until the listener confirms the new sample.
                    isSoundLoaded = false

                    val newSoundId = pool.load(cachedFile.absolutePath, 1)

                    // Unload old sound after loading the new one
                    if (oldSoundId > 0 && oldSoundId != newSoundId) {
                        try {
                            pool.unload(oldSoundId)
                        } catch (e: Exception) {
                            // Ignore
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Error downloading or caching Firebase UI sound: ${e.message}")
            }
        }
    }

    /**
     * Plays the loaded navigation sound.
     */
    fun playNavigationSound() {
        // Does nothing before init or after release.
        val pool = soundPool ?: return
        if (isSoundLoaded && loadedSoundId > 0) {
            try {
                // Stop previous stream so sounds don't overlap
                if (lastStreamId != 0) {
                    pool.stop(lastStreamId)
                }
                // Play at 0.7 volume
                lastStreamId = pool.play(loadedSoundId, 0.7f, 0.7f, 1, 0, 1.0f)
            } catch (e: Exception) {
                Log.w(TAG, "Error playing navigation sound: ${e.message}")
            }
        }
    }

    /**
     * Clears currently playing/loaded SoundPool element
     */
    private fun clearSound() {
        // Stops and unloads the sound but keeps the pool, so a later URL can load into it.
        try {
            if (lastStreamId != 0) {
                soundPool?.stop(lastStreamId)
                lastStreamId = 0
            }
            if (loadedSoundId > 0) {
                soundPool?.unload(loadedSoundId)
                loadedSoundId = 0
            }
            isSoundLoaded = false
        } catch (e: Exception) {
            Log.w(TAG, "Error clearing sound: ${e.message}")
        }
    }

    /**
     * Cancels any download and frees the pool. The next updateSoundUrl rebuilds it through init.
     */
    fun release() {
        try {
            downloadJob?.cancel()
            downloadJob = null
            soundPool?.release()
            soundPool = null
            loadedSoundId = 0
            isSoundLoaded = false
            activeSoundUrl = ""
            isInitialized = false
        } catch (e: Exception) {
            Log.e(TAG, "Error releasing FocusSoundManager: ${e.message}")
        }
    }
}
