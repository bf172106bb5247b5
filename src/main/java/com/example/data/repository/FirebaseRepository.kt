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
import com.google.firebase.firestore.ListenerRegistration

import kotlinx.coroutines.channels.awaitClose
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
     * paths throw. Callers treat null as "emit the default value and complete".
     */
    private fun getFirestore(context: Context? = null): FirebaseFirestore? {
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

    /**
     * Observes core cloud settings: Dashboard Sliders, App Title, Universal aggregated Ticker,
     * Schedule Label and header/cover image URLs.
     */
    fun observeAppConfig(context: Context): Flow<AppConfig> = callbackFlow {
        // A null instance gives the collector a single defaults value and then completes the flow,
        // with no listener attached.
        val db = getFirestore(context)
        if (db == null) {
            trySend(AppConfig()) // defaults
            close()
            return@callbackFlow
        }
        
        val configRef = db.collection(COLLECTION_APP_CONFIG).document(DOC_MAIN_CONFIG)
        // This is nullable because the listener is attached inside try. If attaching throws,
        // awaitClose still runs and has nothing to remove.
        var registration: ListenerRegistration? = null
        try {
            // Listener errors send defaults but keep the flow open, so a later successful snapshot
            // can still replace them.
            registration = configRef.addSnapshotListener { snapshot, error ->
                if (error != null) {
                    Log.e(TAG, "Error listening to AppConfig", error)
                    trySend(AppConfig())
                    return@addSnapshotListener
                }
                if (snapshot != null && snapshot.exists()) {
                    // These two fields have no fallback and stay null when absent, unlike the
                    // other image URLs below.
                    val alquranAdSlate = snapshot.getString("alquran_app_stylish_ad_top_title_slate")
                    val adhkarImageUrl = snapshot.getString("alquran_app_islamic_collection_adhkar_image_url")
                    val aggregatedTicker = snapshot.getString("aggregated_global_ticker_text")
                        ?: "✨ اهلاً بك في تطبيق سحر القرآن الكريم. • لقد تم تحديث سرعة مشغل الفيديوهات بنظام جودة ملموسة 5K/4K! • اكتشف أحدث البودكاست والدروس الإسلامية الدينية الموثوقة. • تابع جلساتنا العلمية والصوتية المباشرة عبر الجروبات المنتقاة. ✨"
                    
                    val feedUrl = snapshot.getString("kids_all_feed_cover_image_url")
                    val albumUrl = snapshot.getString("kids_playlist_cover_image_url")
                    val prayersUrl = snapshot.getString("alquran_app_khatms_prayers_music_image_url")
                    val notifyUrl = snapshot.getString("azkar_app_notifications_header_image_url")
                    val homeUrl = snapshot.getString("azkar_app_home_header_logo")
                    val contentUrl = snapshot.getString("azkar_app_content_header_logo")

                    // The literal fallbacks here apply only when the document exists but a field
                    // is missing. A missing document sends AppConfig() with its own defaults
                    // instead.
                    val config = AppConfig(
                        dashboardSliderImages = parseStringList(
                            snapshot,
                            "dashboard_slider_images",
                            "dashboardSliderImages",
                            "slider_images",
                            "sliderImages"
                        ),
                        appBarTitle = snapshot.getString("appBarTitle")
                            ?: "تطبيق سحر القرآن الكريم",
                        aggregatedGlobalTickerText = aggregatedTicker,
                        dashboardSliderTitle = snapshot.getString("dashboard_slider_title")
                            ?: "أهمية الاستماع للقرآن ★ فضل التلاوة ★ نداءات عبادية",
                        scheduleLabel = snapshot.getString("schedule_label")
                            ?: "موعد البث",
                        kidsAllFeedCoverImageUrl = feedUrl ?: "https://images.unsplash.com/photo-1516321318423-f06f85e504b3?auto=format&fit=crop&w=400&q=80",
                        kidsPlaylistCoverImageUrl = albumUrl ?: "https://images.unsplash.com/photo-1516321318423-f06f85e504b3?auto=format&fit=crop&w=600&q=80",
                        quranAppStylishAdTopTitleSlate = alquranAdSlate,
                        quranAppIslamicCollectionAdhkarImageUrl = adhkarImageUrl,
                        azkarAppNotificationsHeaderImageUrl = notifyUrl
                            ?: "https://images.unsplash.com/photo-1510915361894-db8b60106cb1?auto=format&fit=crop&w=1200&q=80",
                        azkarAppHomeHeaderLogo = homeUrl
                            ?: "https://images.unsplash.com/photo-1510915361894-db8b60106cb1?auto=format&fit=crop&w=600&q=80",
                        azkarAppContentHeaderLogo = contentUrl
                            ?: "https://images.unsplash.com/photo-1510915361894-db8b60106cb1?auto=format&fit=crop&w=600&q=80",
                        version = snapshot.getLong("version")?.toInt() ?: 1
                    )
                    trySend(config)
                } else {
                    trySend(AppConfig())
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error in observeAppConfig: ${e.message}")
            trySend(AppConfig())
        }
        
        // Detaches the Firestore listener when the collector cancels. Without this the listener
        // would keep firing into a closed channel.
        awaitClose { registration?.remove() }
    }

    /**
     * Observes YouTube Web sections (Live ID/Channel and Facebook groups list).
     */
    fun observeWebSections(context: Context): Flow<Map<String, String>> = callbackFlow {
        val db = getFirestore(context)
        if (db == null) {
            // An empty map means "no config", as opposed to a document whose missing fields were
            // filled with defaults.
            trySend(emptyMap())
            close()
            return@callbackFlow
        }

        val webRef = db.collection(COLLECTION_WEB_SECTIONS).document(DOC_CONFIG)
        val registration = webRef.addSnapshotListener { snapshot, error ->
            if (error != null) {
                Log.e(TAG, "Error listening to WebSections", error)
                trySend(emptyMap())
                return@addSnapshotListener
            }

            if (snapshot != null && snapshot.exists()) {
                // Map keys match the Firestore field names. Every key is present whenever the
                // document exists.
                val config = mapOf(
                    "youtube_live_url" to (snapshot.getString("youtube_live_url") ?: "${COLLECTION_WEB_SECTIONS}/youtube"),
                    "youtube_channel_id" to (snapshot.getString("youtube_channel_id") ?: "الصوتيات المنوعة"),
                    "facebook_group_url" to (snapshot.getString("facebook_group_url") ?: "https://facebook.com"),
                    "facebook_group_id" to (snapshot.getString("facebook_group_id") ?: "جروب رابطة القرآن"),
                    "facebook_group_links" to (snapshot.getString("facebook_group_links") ?: "https://facebook.com\nhttps://facebook.com")
                )
                // trySend does not suspend. If the channel buffer is full the value is dropped,
                // and the return value is ignored here and in every listener below.
                trySend(config)
            } else {
                trySend(emptyMap())
            }
        }

        awaitClose { registration.remove() }
    }

    /**
     * Observes Media Playlists for Kids Songs. If empty in the cloud, returns empty collection.
     */
    fun observeKidsPlaylist(context: Context): Flow<List<KidsItem>> = callbackFlow {
        val db = getFirestore(context)
        if (db == null) {
            trySend(emptyList())
            close()
            return@callbackFlow
        }

        val playlistRef = db.collection(COLLECTION_MEDIA_PLAYLISTS).document(DOC_KIDS_PLAYLIST)
        val registration = playlistRef.addSnapshotListener { snapshot, error ->
            if (error != null) {
                Log.e(TAG, "Error listening to Kids Playlist", error)
                trySend(emptyList())
                return@addSnapshotListener
            }

            if (snapshot != null && snapshot.exists()) {
                // The unchecked cast checks only that "items" is a List. A non-map element fails
                // inside map{} below. That is caught here and discards the whole list, not just
                // the bad element.
                val list = try {
                    @Suppress("UNCHECKED_CAST")
                    val rawList = snapshot.get("items") as? List<HashMap<String, Any>>

                    // A missing field, a field that is not a list, and an empty list all produce
                    // an empty result.
                    if (!rawList.isNullOrEmpty()) {
                        rawList.map { map ->
                            KidsItem(
                                id = map["id"]?.toString() ?: "",
                                title = map["title"]?.toString() ?: "",
                                creator = map["creator"]?.toString() ?: "",
                                url = map["url"]?.toString() ?: "",
                                submitted = map["submitted"]?.toString()?.toLongOrNull() ?: 0L
                            )
                        }
                    } else {
                        emptyList()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse kids items from snapshot", e)
                    emptyList()
                }
                // A parse failure sends an empty list and leaves the listener running.
                trySend(list)
            } else {
                trySend(emptyList())
            }
        }

        awaitClose { registration.remove() }
    }

    /**
     * Observes Quran Recitations Playlists. If empty, returns empty collection.
     */
    fun observeQuranPlaylist(context: Context): Flow<List<MediaPlaylistItem>> = callbackFlow {
        val db = getFirestore(context)
        if (db == null) {
            trySend(emptyList())
            close()
            return@callbackFlow
        }

        val playlistRef = db.collection(COLLECTION_MEDIA_PLAYLISTS).document(DOC_QURAN_PLAYLIST)
        val registration = playlistRef.addSnapshotListener { snapshot, error ->
            if (error != null) {
                Log.e(TAG, "Error listening to Quran Playlist", error)
                trySend(emptyList())
                return@addSnapshotListener
            }

            if (snapshot != null && snapshot.exists()) {
                val list = try {
                    @Suppress("UNCHECKED_CAST")
                    val rawList = snapshot.get("items") as? List<HashMap<String, Any>>
                    if (!rawList.isNullOrEmpty()) {
                        rawList.map { map ->
                            MediaPlaylistItem(
                                title = map["title"]?.toString() ?: "",
                                url = map["url"]?.toString() ?: "",
                                icon = map["icon"]?.toString() ?: "🎧"
                            )
                        }
                    } else {
                        emptyList()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse Quran recitations", e)
                    emptyList()
                }
                trySend(list)
            } else {
                trySend(emptyList())
            }
        }

        awaitClose { registration.remove() }
    }

    /**
     * Observes Adhkar Collection. If empty, returns the default config.
     */
    fun observeIslamicAdhkar(context: Context): Flow<IslamicAdhkarConfig> = callbackFlow {
        val db = getFirestore(context)
        if (db == null) {
            trySend(IslamicAdhkarConfig())
            close()
            return@callbackFlow
        }

        val adhkarRef = db.collection(COLLECTION_ISLAMIC_AUDIOS).document(DOC_ADHKAR)
        val registration = adhkarRef.addSnapshotListener { snapshot, error ->
            if (error != null) {
                Log.e(TAG, "Error listening to Adhkar config", error)
                trySend(IslamicAdhkarConfig())
                return@addSnapshotListener
            }

            if (snapshot != null && snapshot.exists()) {
                // Audios and buttons are parsed in separate try blocks, so a malformed buttons
                // array still leaves the audios intact, and the reverse.
                val audios = try {
                    @Suppress("UNCHECKED_CAST")
                    val rawAudios = snapshot.get("audios") as? List<HashMap<String, Any>>
                    if (!rawAudios.isNullOrEmpty()) {
                        rawAudios.map { map ->
                            com.example.data.model.IslamicAudioItem(
                                id = map["id"]?.toString() ?: "",
                                title = map["title"]?.toString() ?: "",
                                category = map["category"]?.toString() ?: "",
                                price = map["price"]?.toString()?.toIntOrNull() ?: 0,
                                url = map["url"]?.toString() ?: ""
                            )
                        }
                    } else {
                        emptyList()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse Adhkar audios from snapshot", e)
                    emptyList()
                }

                val buttons = try {
                    @Suppress("UNCHECKED_CAST")
                    val rawBtns = snapshot.get("buttons") as? List<HashMap<String, Any>>
                    if (!rawBtns.isNullOrEmpty()) {
                        rawBtns.map { map ->
                            com.example.data.model.IslamicAudioButton(
                                label = map["label"]?.toString() ?: "",
                                url = map["url"]?.toString() ?: "",
                                icon = map["icon"]?.toString() ?: "🎧"
                            )
                        }
                    } else {
                        emptyList()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse Adhkar buttons from snapshot", e)
                    emptyList()
                }

                // The parsed title is used only when the document exists. A missing document falls
                // back to IslamicAdhkarConfig() defaults.
                val title = snapshot.getString("title") ?: "الأذكار الصوتية"
                trySend(IslamicAdhkarConfig(title, audios, buttons))
            } else {
                trySend(IslamicAdhkarConfig())
            }

        }

        awaitClose { registration.remove() }
    }

    /**
     * Observes the independent reciters collection.
     * No fallbacks — returns empty list when collection is empty or missing.
     */
    fun observeQuranReciters(context: Context): Flow<List<Reciter>> = callbackFlow {
        val db = getFirestore(context)
        if (db == null) {
            trySend(emptyList())
            close()
            return@callbackFlow
        }

        // All reciters live in the "items" array of one fixed document, not as separate documents
        // in the collection.
        val docRef = db.collection(COLLECTION_QURAN_RECITERS).document("all_reciters")
        val registration = docRef.addSnapshotListener { snapshot, error ->
            if (error != null) {
                Log.e(TAG, "Error listening to reciters collection", error)
                trySend(emptyList())
                return@addSnapshotListener
            }

            if (snapshot != null && snapshot.exists()) {
                val list = try {
                    @Suppress("UNCHECKED_CAST")
                    val rawList = snapshot.get("items") as? List<HashMap<String, Any>>
                    if (!rawList.isNullOrEmpty()) {
                        rawList.map { map ->
                            Reciter(
                                id = map["id"]?.toString() ?: "",
                                name = map["name"]?.toString() ?: "",
                                server = map["server"]?.toString() ?: "",
                                description = map["description"]?.toString() ?: ""
                            )
                        }
                    } else {
                        emptyList()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse reciters", e)
                    emptyList()
                }
                trySend(list)
            } else {
                trySend(emptyList())
            }
        }

        awaitClose { registration.remove() }
    }

    /**
     * Real-time Snapshot Listener for Islamic Library.
     */
    fun observeIslamicLibrary(context: Context): Flow<List<IslamicVideoItem>> = callbackFlow {
        val db = getFirestore(context)
        if (db == null) {
            trySend(emptyList())
            close()
            return@callbackFlow
        }

        // All library items are read from the "items" array of the single document "all".
        val libRef = db.collection(COLLECTION_ISLAMIC_LIBRARY).document("all")
        val registration = libRef.addSnapshotListener { snapshot, error ->
            if (error != null) {
                Log.e(TAG, "Error listening to Islamic Library", error)
                trySend(emptyList())
                return@addSnapshotListener
            }

            if (snapshot != null && snapshot.exists()) {
                val list = try {
                    @Suppress("UNCHECKED_CAST")
                    val rawList = snapshot.get("items") as? List<HashMap<String, Any>>

                    if (!rawList.isNullOrEmpty()) {
                        rawList.map { map ->
                            IslamicVideoItem(
                                id = map["id"]?.toString() ?: "",
                                title = map["title"]?.toString() ?: "",
                                category = map["category"]?.toString() ?: "",
                                url = map["url"]?.toString() ?: "",
                                price = map["price"]?.toString()?.toIntOrNull() ?: 0,
                                description = map["description"]?.toString() ?: ""
                            )
                        }
                    } else {
                        emptyList()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse Islamic Library items", e)
                    emptyList()
                }

                trySend(list)
            } else {
                trySend(emptyList())
            }
        }

        awaitClose { registration.remove() }
    }

    // ── Parsing Helpers ─────────────────────────────────────────────────────

    /**
     * Returns the first non-empty list of trimmed, non-blank strings found under the given keys.
     * A key may hold either a list or a string separated by commas, newlines or semicolons.
     */
    private fun parseStringList(snapshot: DocumentSnapshot, vararg keys: String): List<String> {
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
