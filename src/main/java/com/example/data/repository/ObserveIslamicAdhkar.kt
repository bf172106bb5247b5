/*
 * Streams the adhkar audio URLs from one Firestore document into a coroutine producer and sends a
 * new config on every snapshot. When Firestore cannot be obtained, it sends one default config and
 * then just waits. Otherwise the listener resolves four URLs from alternate field names, and
 * awaitClose removes the listener once the producer closes.
 */
package com.example.data.repository

import android.content.Context
import android.util.Log
import com.example.data.model.IslamicAdhkarConfig
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * This suspends until the channel closes, so it must be the last thing the producer block runs.
 */
suspend fun ProducerScope<IslamicAdhkarConfig>.observeIslamicAdhkar(context: Context) {
    val firestore = FirebaseRepository.getFirestore(context)
    if (firestore == null) {
        trySend(IslamicAdhkarConfig())
        // Suspending here keeps the channel open after the default value, so the collector still
        // receives it.
        awaitClose()
        return
    }

    // Pointing directly to islamic_audios > adhkar
    val listener = firestore.collection("islamic_audios")
        .document("adhkar")
        .addSnapshotListener { snapshot, error ->
            if (error != null) {
                Log.w("FirebaseRepository", "Notice observing islamic_audios/adhkar: ${error.message}")
                // No value is sent on error, so collectors keep the last config they received.
                return@addSnapshotListener
            }

            if (snapshot != null && snapshot.exists()) {
                // Read ALL names: morning_url, morningUrl, evening_url, eveningUrl, ruqyah_url, ruqyahUrl, roqya_url, khatm_url, khatmUrl, khatma_url
                val morning = snapshot.getString("morning_url")
                    ?: snapshot.getString("morningUrl")
                    ?: ""
                val evening = snapshot.getString("evening_url")
                    ?: snapshot.getString("eveningUrl")
                    ?: ""
                // The elvis chain only falls through on null, so a ruqyah_url field holding ""
                // ends the chain and yields "" without trying ruqyahUrl.
                val ruqyah = snapshot.getString("ruqyah_url")
                    ?: snapshot.getString("ruqyahUrl")
                    ?: snapshot.getString("roqya_url")
                    ?: ""
                val khatm = snapshot.getString("khatm_url")
                    ?: snapshot.getString("khatmUrl")
                    ?: snapshot.getString("khatma_url")
                    ?: ""

                // trySend does not suspend, and its result is ignored.
                trySend(
                    IslamicAdhkarConfig(
                        morningUrl = morning.trim(),
                        eveningUrl = evening.trim(),
                        ruqyahUrl = ruqyah.trim(),
                        khatmUrl = khatm.trim()
                    )
                )
            } else {
                // A missing document resets every URL to the config's defaults.
                trySend(IslamicAdhkarConfig())
            }
        }

    awaitClose { listener.remove() }
}
