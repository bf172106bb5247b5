/*
 * Streams the sleep-mode video URLs from one Firestore document as a Flow of SleepModeVideos.
 * getFirestore lazily obtains and caches the Firestore instance. observeSleepVideos attaches a
 * snapshot listener and builds a SleepModeVideos from each snapshot, with extractCleanUrl
 * normalising every field. An empty SleepModeVideos is emitted when Firestore can't be obtained,
 * the listener can't be attached or the document is missing. The listener stays registered until
 * the collector cancels.
 */
package com.example.data.repository

import android.content.Context
import android.util.Log
import com.example.data.model.SleepModeVideos
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object SleepModeRepository {
    private const val TAG = "SleepModeRepository"
    const val COLLECTION_SLEEP_MODE = "sleep_mode"
    const val DOC_VIDEOS = "videos"

    // Cached instance, set once FirebaseFirestore has been obtained successfully
    private var firestoreInstance: FirebaseFirestore? = null

    /**
     * Returns the cached instance if there is one. Otherwise it initialises the default
     * FirebaseApp, but only when a context is given and no app exists yet, then caches
     * getInstance(). If that throws, getInstance() is retried once without initialising, and null
     * is returned if it fails again, so callers must handle null.
     */
    private fun getFirestore(context: Context? = null): FirebaseFirestore? {
        if (firestoreInstance != null) return firestoreInstance
        
        return try {
            // Safety check to ensure Firebase is initialized
            if (context != null && FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context)
            }
            FirebaseFirestore.getInstance().also { firestoreInstance = it }
        } catch (e: Exception) {
            Log.w(TAG, "Failed initializing FirebaseFirestore: ${e.message}")
            try {
                FirebaseFirestore.getInstance().also { firestoreInstance = it }
            } catch (e2: Exception) {
                null
            }
        }
    }

    fun observeSleepVideos(context: Context): Flow<SleepModeVideos> = callbackFlow {
        val fs = getFirestore(context)
        // With no Firestore, one empty value is emitted and awaitClose keeps the flow open until
        // cancelled, so collectors still get a value and the flow never completes by itself.
        if (fs == null) {
            trySend(SleepModeVideos())
            awaitClose { }
            return@callbackFlow
        }

        var registration: ListenerRegistration? = null
        try {
            registration = fs.collection(COLLECTION_SLEEP_MODE)
                .document(DOC_VIDEOS)
                .addSnapshotListener { snapshot, error ->
                    if (error != null) {
                        // A listener error emits nothing, so collectors keep whatever value they
                        // last received.
                        Log.e(TAG, "Error observing sleep_mode/videos: ${error.message}")
                        return@addSnapshotListener
                    }

                    if (snapshot != null && snapshot.exists()) {
                        val videos = SleepModeVideos(
                            rainUrl = extractCleanUrl(snapshot, "rain_url", "rain"),
                            fireUrl = extractCleanUrl(snapshot, "fire_url", "fire"),
                            waterfallUrl = extractCleanUrl(snapshot, "waterfall_url", "waterfall"),
                            aquariumUrl = extractCleanUrl(snapshot, "aquarium_url", "aquarium"),
                            quranUrl = extractCleanUrl(snapshot, "quran_url", "quran"),
                            seaUrl = extractCleanUrl(snapshot, "sea_url", "sea"),
                            frameUrl = extractCleanUrl(snapshot, "frame_url", "frame"),
                            fishUrl = extractCleanUrl(snapshot, "fish_url", "fish")
                        )
                        Log.d(TAG, "sleep_mode/videos loaded: $videos")
                        trySend(videos)
                    } else {
                        // A missing document emits the all-default value, which replaces any URLs
                        // sent earlier.
                        Log.d(TAG, "sleep_mode/videos document does not exist yet")
                        trySend(SleepModeVideos())
                    }
                }
        } catch (e: Exception) {
            Log.e(TAG, "Exception attaching snapshot listener: ${e.message}")
            trySend(SleepModeVideos())
        }

        // Keeps the callbackFlow alive and detaches the listener when collection stops;
        // registration is still null here if addSnapshotListener threw.
        awaitClose {
            registration?.remove()
        }
    }

    /**
     * Reads primaryKey, then fallbackKey, as strings; if neither is a string, it takes either
     * one's toString(); if all are absent it uses "". Only the outer pair of double quotes is
     * stripped, and then the outer pair of single quotes.
     */
    private fun extractCleanUrl(snapshot: DocumentSnapshot, primaryKey: String, fallbackKey: String): String {
        val rawUrl = snapshot.getString(primaryKey)
            ?: snapshot.getString(fallbackKey)
            ?: snapshot.get(primaryKey)?.toString()
            ?: snapshot.get(fallbackKey)?.toString()
            ?: ""

        // Clean trim and strip possible surrounding quotes
        val trimmed = rawUrl.trim()
            .removeSurrounding("\"")
            .removeSurrounding("'")

        // Add https scheme if no known scheme is present
        return when {
            trimmed.isBlank() -> trimmed
            trimmed.startsWith("http://") -> trimmed
            trimmed.startsWith("https://") -> trimmed
            trimmed.startsWith("rtsp://") -> trimmed
            trimmed.startsWith("content://") -> trimmed
            trimmed.startsWith("file://") -> trimmed
            else -> "https://$trimmed"
        }
    }
}
