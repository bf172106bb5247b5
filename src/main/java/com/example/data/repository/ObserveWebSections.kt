/*
 * Streams the `web_sections` collection as a map from section id to URL, rebuilt in full on each
 * snapshot. The URL comes from the first of several field names that holds a value, and documents
 * without one are left out.
 */
package com.example.data.repository

import android.content.Context
import android.util.Log
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * يقرأ روابط أقسام التطبيق من مجموعة `web_sections` في Firestore.
 * يدعم تحديث فوري (Real-time) كلما تم تعديل روابطها.
 */
fun observeWebSections(context: Context): Flow<Map<String, String>> = callbackFlow {
    val firestore = FirebaseRepository.getFirestore(context)
    if (firestore == null) {
        trySend(emptyMap())
        // awaitClose keeps the flow open until it is cancelled, as callbackFlow requires.
        awaitClose { }
        return@callbackFlow
    }

    val registration = firestore.collection("web_sections")
        .addSnapshotListener { snapshot, error ->
            if (error != null) {
                Log.e("FirebaseRepository", "Error observing web_sections: ${error.message}")
                return@addSnapshotListener
            }
            // A null snapshot sends nothing, while an empty collection sends an empty map.
            if (snapshot != null) {
                val map = mutableMapOf<String, String>()
                snapshot.documents.forEach { doc ->
                    val key = doc.id.trim().uppercase()
                    val lowerKey = doc.id.trim().lowercase()
                    val url = doc.getString("url") 
                        ?: doc.getString("link") 
                        ?: doc.getString("web_url") 
                        ?: doc.getString("webUrl") 
                        ?: ""
                    if (url.isNotBlank()) {
                        // نحفظ المفتاح بالأحرف الكبيرة وبالأحرف الصغيرة
                        map[key] = url
                        // For the document id Quran, both QURAN and quran map to its URL. Ids that
                        // differ only in case overwrite each other, and the later document in the
                        // snapshot wins.
                        map[lowerKey] = url
                        Log.i("FirebaseRepository", "WebSection [${doc.id}] -> $url")
                    }
                }
                trySend(map)
            }
        }

    awaitClose {
        registration.remove()
    }
}
