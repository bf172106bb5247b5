/*
 * Streams the islamic_library collection as a list of video items and rebuilds the whole list on
 * each snapshot. Each document's fields are looked up through findField under several alias keys.
 * When those are blank, values come from the typed Firestore model and then from defaults, so
 * documents with different field naming still map. A document that throws while parsing is dropped
 * and logged, and the rest are still sent. The list is sorted by id in descending order, and the
 * listener is removed when the producer closes.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.model.IslamicVideoItem
import com.google.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<List<IslamicVideoItem>>.observeIslamicLibrary(context: Context) {
    val firestore = FirebaseRepository.getFirestore(context)
    if (firestore == null) {
        android.util.Log.e("FirebaseError", "Firestore is null or could not be initialized in observeIslamicLibrary")
        trySend(emptyList())
        // Suspending keeps the channel open so the empty list reaches the collector.
        awaitClose()
        return
    }

    val listener = firestore.collection("islamic_library")
        .addSnapshotListener { snapshot, error ->
            if (error != null) {
                android.util.Log.e("FirebaseError", "Error observing islamic_library: ${error.message}", error)
                // Errors send nothing, so collectors keep their previous list.
                return@addSnapshotListener
            }

            // A null or empty snapshot sends an empty list, which clears whatever the collector
            // showed before.
            if (snapshot != null && !snapshot.isEmpty) {
                android.util.Log.d("FirebaseRepository", "islamic_library snapshot received with ${snapshot.size()} documents")
                val videos = snapshot.documents.mapNotNull { doc ->
                    try {
                        val dataMap = doc.data ?: emptyMap<String, Any>()
                        // A failing toObject is swallowed so that alias lookup still runs. The
                        // typed model only supplies fallbacks.
                        val typedModel = try {
                            doc.toObject(IslamicVideoItem::class.java)?.apply { id = doc.id }
                        } catch (_: Exception) {
                            null
                        }

                        // Smart dynamic/aliased mapping logic
                        val title = findField(doc, dataMap, "video_title", "videoTitle", "title", "name", "Video_title")
                            .ifBlank { typedModel?.title ?: "مقطع ${doc.id}" }
                        val thumb = findField(doc, dataMap, "thumbnail_url", "thumbnailUrl", "thumbnail", "poster", "poster_url", "image")
                            .ifBlank { typedModel?.thumbnailUrl ?: "" }
                        // videoUrl can end up "", and the item is still sent.
                        val videoUrl = findField(doc, dataMap, "video_url", "videoUrl", "url", "stream_url", "video")
                            .ifBlank { typedModel?.videoUrl ?: "" }

                        // The id always comes from the document id, never from a field.
                        IslamicVideoItem(
                            id = doc.id,
                            title = title,
                            thumbnailUrl = thumb,
                            videoUrl = videoUrl
                        )
                    } catch (e: Exception) {
                        android.util.Log.e("FirebaseError", "Failed parsing document ${doc.id} in islamic_library: ${e.message}", e)
                        null
                    }
                }.sortedWith(Comparator { a, b ->
                    val numA = a.id.toLongOrNull()
                    val numB = b.id.toLongOrNull()
                    if (numA != null && numB != null) {
                        numB.compareTo(numA)
                    } else {
                        b.id.compareTo(a.id)
                    }
                })
                trySend(videos)
            } else {
                android.util.Log.d("FirebaseRepository", "islamic_library snapshot received but empty")
                trySend(emptyList())
            }
        }

    awaitClose { listener.remove() }
}

/**
 * Tries each key in order and returns the first non-blank, trimmed value. Three lookups run per
 * key: a string field, any value's toString, then a case-insensitive key match.
 */
private fun findField(
    doc: DocumentSnapshot,
    data: Map<String, Any>,
    vararg candidateKeys: String
): String {
    for (key in candidateKeys) {
        val directStr = doc.getString(key)
        if (!directStr.isNullOrBlank()) return directStr.trim()

        // This catches non-string values. For example, a Long 123 becomes "123".
        val anyVal = data[key]?.toString()
        if (!anyVal.isNullOrBlank()) return anyVal.trim()

        // Case-insensitive matching
        val caseInsensitiveVal = data.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value?.toString()?.trim()
        if (!caseInsensitiveVal.isNullOrBlank()) return caseInsensitiveVal
    }
    // Returning "" lets callers apply their ifBlank fallbacks.
    return ""
}
