/*
 * Turns the `items` array of one Firestore document into a live stream of playlist lists. The flow
 * registers a snapshot listener and rebuilds a fresh list from each snapshot. The listener stays
 * registered until the collector stops, when awaitClose removes it. Without a Firestore instance,
 * the flow emits one empty list and then stays open with nothing to clean up.
 */
package com.example.data.repository

import android.content.Context
import android.util.Log
import com.example.data.model.MediaPlaylistItem
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * يقرأ قائمة التلاوات من الحقل `items` في المستند `media_playlists/quran` في Firestore.
 * يدعم تحديث فوري (Real-time) كلما تغيّر المستند.
 */
fun observeQuranPlaylist(context: Context): Flow<List<MediaPlaylistItem>> = callbackFlow {
    val firestore = FirebaseRepository.getFirestore(context)
    if (firestore == null) {
        trySend(emptyList())
        // callbackFlow requires awaitClose before its block ends, so the flow suspends here until
        // it is cancelled instead of completing.
        awaitClose { }
        return@callbackFlow
    }

    val registration = firestore.collection("media_playlists")
        .document("quran")
        .addSnapshotListener { snapshot, error ->
            if (error != null) {
                // Nothing is sent on error, so collectors keep the last list they received.
                Log.e("FirebaseRepository", "Error observing quran playlist: ${error.message}")
                return@addSnapshotListener
            }
            if (snapshot != null && snapshot.exists()) {
                val list = mutableListOf<MediaPlaylistItem>()
                // A missing or non-list `items` field produces an empty list rather than an error.
                val itemsRaw = snapshot.get("items") as? List<*>
                if (itemsRaw != null) {
                    itemsRaw.forEachIndexed { index, item ->
                        val map = item as? Map<*, *> ?: return@forEachIndexed
                        // Each field tries its main key, then an alternate key, then a default.
                        // For example, the third element with no id gets the id quran_cloud_2.
                        val id = map["id"]?.toString() ?: "quran_cloud_$index"
                        val title = map["title"]?.toString() ?: map["name"]?.toString() ?: ""
                        val description = map["description"]?.toString() ?: map["reciter"]?.toString() ?: ""
                        val url = map["url"]?.toString() ?: map["audio_url"]?.toString() ?: ""
                        val type = map["type"]?.toString() ?: "mp3"
                        val posterUrl = map["poster_url"]?.toString() ?: ""
                        val category = map["category"]?.toString() ?: "القرآن الكريم"
                        
                        // Entries that are not maps or lack a url or title are dropped, but index
                        // still counts them, so fallback ids match positions in `items`.
                        if (url.isNotBlank() && title.isNotBlank()) {
                            list.add(
                                MediaPlaylistItem(
                                    id = id,
                                    title = title,
                                    description = description,
                                    url = url,
                                    type = type,
                                    posterUrl = posterUrl,
                                    category = category
                                )
                            )
                        }
                    }
                }
                trySend(list)
            } else {
                // A deleted or absent document clears the list for collectors.
                trySend(emptyList())
            }
        }

    awaitClose {
        // Removing the registration stops Firestore callbacks once the collector cancels.
        registration.remove()
    }
}
