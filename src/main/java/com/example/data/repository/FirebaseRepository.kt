package com.example.data.repository

import android.content.Context
import android.util.Log
import com.example.data.model.AppConfig
import com.example.data.model.IslamicAdhkarConfig
import com.example.data.model.IslamicVideoItem
import com.example.data.model.KidsItem
import com.example.data.model.MediaPlaylistItem
import com.example.data.model.Reciter
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * FirebaseRepository:
 * Acts as the centralized Firebase Cloud Firestore data layer. Implements
 * real-time snapshot listeners using Coroutine Flows to sync dashboard configs,
 * media playlists, and Kids' section content directly from the cloud.
 */
object FirebaseRepository {
    /**
     * Tag shared by every log call in this repository.
     */
    private const val TAG = "FirebaseRepository"

    // Firestore Collections
    const val COLLECTION_APP_CONFIG = "app_config"
    const val COLLECTION_WEB_SECTIONS = "web_sections"
    const val COLLECTION_KIDS_CONTENT = "kids_content"
    const val COLLECTION_MEDIA_PLAYLISTS = "media_playlists"
    const val COLLECTION_ISLAMIC_AUDIOS = "islamic_audios"
    const val COLLECTION_QURAN_RECITERS = "quran_reciters"

    // Documents & Doc IDs
    const val DOC_CONFIG = "config"
    const val DOC_MAIN_CONFIG = "main_config"
    const val DOC_KIDS_PLAYLIST = "kids"
    const val DOC_QURAN_PLAYLIST = "quran"
    const val DOC_ADHKAR = "adhkar"

    // Collection & Document Constants
    const val COLLECTION_ISLAMIC_LIBRARY = "islamic_library"

    /**
     * Cached once a non-null instance is obtained. Later calls return it and ignore the context
     * passed in.
     */
    private var firestoreInstance: FirebaseFirestore? = null

    /**
     * Returns null when nothing is cached and no context is given, or when both initialization
     * paths throw. Callers treat null as "emit the default value".
     */
    internal fun getFirestore(context: Context? = null): FirebaseFirestore? {
        if (firestoreInstance == null) {
            try {
                if (context != null) {
                    val apps = FirebaseApp.getApps(context)
                    // Initializes only when no app exists yet, so repeated calls never initialize
                    // a second default app.
                    if (apps.isEmpty()) {
                        FirebaseApp.initializeApp(context)
                    }
                    // getInstance() is called after initializeApp() so the SDK
                    // picks up the newly initialised app.
                    firestoreInstance = FirebaseFirestore.getInstance()
                }
            } catch (e: Exception) {
                // Initialization failure is not final: getInstance() is retried without the
                // context before giving up.
                Log.w(TAG, "Firestore initialization notice: ${e.message}")
                try {
                    firestoreInstance = FirebaseFirestore.getInstance()
                } catch (ignored: Exception) {
                    return null
                }
            }
        }
        return firestoreInstance
    }

    // ── Real-time Snapshot Listeners ─────────────────────────────────────────
    // Each flow is written in its own file of this package (ObserveAppConfigFlow.kt,
    // ObserveWebSections.kt, KidsPlaylistFlow.kt, ObserveQuranPlaylist.kt, ObserveQuranReciters.kt,
    // ObserveIslamicAdhkar.kt, ObserveIslamicLibrary.kt); these are the names callers use.

    fun observeAppConfig(context: Context): Flow<AppConfig> = com.example.data.repository.observeAppConfig(context)

    fun observeWebSections(context: Context): Flow<Map<String, String>> = com.example.data.repository.observeWebSections(context)

    fun observeKidsPlaylist(context: Context): Flow<List<KidsItem>> = com.example.data.repository.observeKidsPlaylist(context)

    fun observeQuranPlaylist(context: Context): Flow<List<MediaPlaylistItem>> = com.example.data.repository.observeQuranPlaylist(context)

    fun observeQuranReciters(context: Context): Flow<List<Reciter>> = com.example.data.repository.observeQuranReciters(context)

    fun observeIslamicAdhkar(context: Context): Flow<IslamicAdhkarConfig> = callbackFlow { this.observeIslamicAdhkar(context) }

    fun observeIslamicLibrary(context: Context): Flow<List<IslamicVideoItem>> = callbackFlow { this.observeIslamicLibrary(context) }

    // ── Parsing Helpers ─────────────────────────────────────────────────────

    /**
     * Returns the first non-empty list of trimmed, non-blank strings found under the given keys.
     * A key may hold either a list or a string separated by commas, newlines or semicolons.
     */
    internal fun parseStringList(snapshot: DocumentSnapshot, vararg keys: String): List<String> {
        // Keys are tried in the given order and the first one yielding a non-empty list wins. A
        // key whose list or string trims to nothing falls through to the next key.
        for (key in keys) {
            // Values that are neither a List nor a String, such as numbers or maps, are skipped
            // like null.
            when (val raw = snapshot.get(key)) {
                null -> continue
                is List<*> -> {
                    // Null elements are dropped and other elements are converted with toString().
                    // For example, [" a ", null, "", 3] gives ["a", "3"].
                    val parsed = raw.mapNotNull { it?.toString()?.trim() }
                        .filter { it.isNotBlank() }
                    if (parsed.isNotEmpty()) return parsed
                }
                is String -> {
                    // Any of the three separators splits the string, and they can be mixed. For
                    // example, "a, b;\nc" gives ["a", "b", "c"], and ",;\n" gives nothing.
                    val parsed = raw.split(",", "\n", ";")
                        .map { it.trim() }
                        .filter { it.isNotBlank() }
                    if (parsed.isNotEmpty()) return parsed
                }
            }
        }
        // When every key is missing or empty, the slider receives an empty list rather than a
        // default image.
        return emptyList()
    }

}
