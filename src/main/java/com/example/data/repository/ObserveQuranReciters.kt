/*
 * Streams the `quran_reciters` collection as a list of reciters, rebuilding the whole list from
 * every document on each snapshot. Each document's fields are read under several alternative key
 * names, and the listener is removed when collection stops.
 */
package com.example.data.repository

import android.content.Context
import android.util.Log
import com.example.data.model.Reciter
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * يقرأ القراء من مجموعة `quran_reciters` في Firestore.
 * يدعم التحديث الحي Real-time كلما تغيّرت المجموعة.
 */
fun observeQuranReciters(context: Context): Flow<List<Reciter>> = callbackFlow {
    val firestore = FirebaseRepository.getFirestore(context)
    if (firestore == null) {
        trySend(emptyList())
        // Suspends until cancellation, since callbackFlow must not return without awaitClose.
        awaitClose { }
        return@callbackFlow
    }

    val registration = firestore.collection("quran_reciters")
        .addSnapshotListener { snapshot, error ->
            if (error != null) {
                // Errors only log a warning and send nothing, so the previous list stays in place.
                Log.w("FirebaseRepository", "Notice observing quran_reciters: ${error.message}")
                return@addSnapshotListener
            }
            if (snapshot != null && !snapshot.isEmpty) {
                val list = mutableListOf<Reciter>()
                snapshot.documents.forEach { doc ->
                    val name = doc.getString("reciter_name") 
                        ?: doc.getString("name") 
                        ?: doc.getString("reciterName") 
                        ?: doc.id
                    val photoUrl = doc.getString("photo_url") 
                        ?: doc.getString("photoUrl") 
                        ?: doc.getString("image") 
                        ?: ""
                    val serverUrl = doc.getString("server_url") 
                        ?: doc.getString("serverUrl") 
                        ?: doc.getString("baseUrl") 
                        ?: ""
                    
                    // Because the name falls back to the document id, a document with no fields
                    // still passes: id abc becomes a reciter named abc with empty photo and server
                    // URLs. Trimming happens after this check, so a name of only spaces with a
                    // non-blank server URL is kept with an empty name.
                    if (name.isNotBlank() || serverUrl.isNotBlank()) {
                        list.add(
                            Reciter(
                                id = doc.id,
                                reciterName = name.trim(),
                                photoUrl = photoUrl.trim(),
                                serverUrl = serverUrl.trim()
                            )
                        )
                    }
                }
                trySend(list)
            } else {
                // An empty collection sends an empty list.
                trySend(emptyList())
            }
        }

    awaitClose {
        registration.remove()
    }
}
