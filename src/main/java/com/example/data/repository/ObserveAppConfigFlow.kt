/*
 * Turns the Firestore "app_config" collection into a cold stream of AppConfig values that follows
 * live changes. Each collector opens its own snapshot listener inside callbackFlow. Every snapshot
 * picks one document, maps many alternative key spellings onto the AppConfig fields, and pushes
 * the result into the flow. If Firestore is unavailable, or the collection is missing or empty, a
 * default AppConfig is emitted instead. The listener is removed only when the collector cancels,
 * so the flow never completes on its own.
 */
package com.example.data.repository

import android.content.Context
import android.util.Log
import com.example.data.model.AppConfig
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Collection starts the work, and each new collector registers a separate listener. Values are
 * emitted on every snapshot, including the first one, so collectors get a config soon after
 * subscribing and again after each remote edit.
 */
fun observeAppConfig(context: Context): Flow<AppConfig> = callbackFlow {
    // A null result here means no Firestore instance could be obtained for this context. That case
    // is handled before any listener is registered.
    val db = FirebaseRepository.getFirestore(context)
    if (db == null) {
        trySend(AppConfig())
        // callbackFlow throws if its block returns without awaiting close. This keeps the flow
        // open after the single default value, until the collector cancels.
        awaitClose {}
        return@callbackFlow
    }
    
    // The listener watches the whole collection rather than one document. A change to any document
    // in "app_config" produces a new snapshot, and the selection below is run again.
    val listener = db.collection("app_config")
        .addSnapshotListener { snapshot, error ->
            if (error != null) {
                // Nothing is sent on error, so collectors keep the last config they received. The
                // flow is not closed.
                Log.e("FirebaseRepository", "Error observing app_config: ${error.message}")
                return@addSnapshotListener
            }
            // Example: with document ids "Config" and "theme", "Config" is chosen because ids are
            // compared ignoring case. With only "theme" and "layout", the first document in
            // snapshot order wins.
            if (snapshot != null && !snapshot.isEmpty) {
                // Prefer "main_config", then "config", then whichever document comes first
                val doc = snapshot.documents.firstOrNull { it.id.equals("main_config", ignoreCase = true) }
                    ?: snapshot.documents.firstOrNull { it.id.equals("config", ignoreCase = true) }
                    ?: snapshot.documents.firstOrNull()
                if (doc == null) {
                    trySend(AppConfig())
                    return@addSnapshotListener
                }
                // For each field, the keys are tried left to right and the first non-null string
                // wins. Example: if a document has no "background_url" and no "backgroundUrl" but
                // has "bg_url" = "x", then backgroundUrl is "x". If no key matches, the field
                // falls back to the literal at the end of its chain. appLogoUrl and logoUrl read
                // the same key chain, so they always hold equal values.
                val config = AppConfig(
                    backgroundUrl = doc.getString("background_url") ?: doc.getString("backgroundUrl") ?: doc.getString("bg_url") ?: "",
                    loginBackgroundUrl = doc.getString("login_background_url") ?: doc.getString("loginBackgroundUrl") ?: doc.getString("login_bg_url") ?: "",
                    moviesBackgroundUrl = doc.getString("movies_background_url") ?: doc.getString("moviesBackgroundUrl") ?: doc.getString("movies_bg_url") ?: doc.getString("vod_background_url") ?: doc.getString("vodBackgroundUrl") ?: "",
                    seriesBackgroundUrl = doc.getString("series_background_url") ?: doc.getString("seriesBackgroundUrl") ?: doc.getString("series_bg_url") ?: "",
                    liveBackgroundUrl = doc.getString("live_background_url") ?: doc.getString("liveBackgroundUrl") ?: doc.getString("live_bg_url") ?: "",
                    kidsBackgroundUrl = doc.getString("kids_background_url") ?: doc.getString("kidsBackgroundUrl") ?: doc.getString("kids_bg_url") ?: "",
                    quranBackgroundUrl = doc.getString("quran_background_url") ?: doc.getString("quranBackgroundUrl") ?: doc.getString("quran_bg_url") ?: "",
                    adhanBackgroundUrl = doc.getString("adhan_background_url") ?: doc.getString("adhanBackgroundUrl") ?: doc.getString("adhan_bg_url") ?: "",
                    radioBackgroundUrl = doc.getString("radio_background_url") ?: doc.getString("radioBackgroundUrl") ?: doc.getString("radio_bg_url") ?: "",
                    adhanVideoUrl = doc.getString("adhan_video_url") ?: doc.getString("adhanVideoUrl") ?: doc.getString("adhan_url") ?: "",
                    fajrAdhanVideoUrl = doc.getString("fajr_adhan_video_url") ?: doc.getString("fajrAdhanVideoUrl") ?: doc.getString("fajr_video_url") ?: "",
                    appLogoUrl = doc.getString("app_logo_url") ?: doc.getString("appLogoUrl") ?: doc.getString("logo_url") ?: doc.getString("logoUrl") ?: doc.getString("logo") ?: doc.getString("app_logo") ?: "",
                    logoUrl = doc.getString("app_logo_url") ?: doc.getString("appLogoUrl") ?: doc.getString("logo_url") ?: doc.getString("logoUrl") ?: doc.getString("logo") ?: doc.getString("app_logo") ?: "",
                    appTitle = doc.getString("app_title") ?: doc.getString("appTitle") ?: doc.getString("title") ?: "ORBIT VISION",
                    appSubtitle = doc.getString("app_subtitle") ?: doc.getString("appSubtitle") ?: doc.getString("subtitle") ?: "ULTRA HD IPTV",
                    liveCardBg = doc.getString("live_card_bg") ?: doc.getString("liveCardBg") ?: doc.getString("live_card_background_url") ?: doc.getString("liveCardBgUrl") ?: "",
                    moviesCardBg = doc.getString("movies_card_bg") ?: doc.getString("moviesCardBg") ?: doc.getString("movies_card_background_url") ?: doc.getString("moviesCardBgUrl") ?: doc.getString("vod_card_bg") ?: doc.getString("vodCardBg") ?: "",
                    seriesCardBg = doc.getString("series_card_bg") ?: doc.getString("seriesCardBg") ?: doc.getString("series_card_background_url") ?: doc.getString("seriesCardBgUrl") ?: "",
                    webCardBg = doc.getString("web_card_bg") ?: doc.getString("webCardBg") ?: doc.getString("web_card_background_url") ?: doc.getString("webCardBgUrl") ?: "",
                    webArabicCardBg = doc.getString("web_arabic_card_bg") ?: doc.getString("webArabicCardBg") ?: "",
                    webCinemaCardBg = doc.getString("web_cinema_card_bg") ?: doc.getString("webCinemaCardBg") ?: "",
                    webEducationCardBg = doc.getString("web_education_card_bg") ?: doc.getString("webEducationCardBg") ?: "",
                    kidsCardBg = doc.getString("kids_card_bg") ?: doc.getString("kidsCardBg") ?: doc.getString("kids_card_background_url") ?: doc.getString("kidsCardBgUrl") ?: "",
                    kidsSleepVideoUrl = doc.getString("kids_sleep_video") ?: doc.getString("kids_sleep_video_url") ?: doc.getString("kidsSleepVideoUrl") ?: doc.getString("kidsSleepVideo") ?: doc.getString("sleep_video_url") ?: doc.getString("sleep_video") ?: doc.getString("sommeil_video_url") ?: doc.getString("sommeil_video") ?: "",
                    radioCardBg = doc.getString("radio_card_bg") ?: doc.getString("radioCardBg") ?: doc.getString("radio_card_background_url") ?: doc.getString("radioCardBgUrl") ?: "",
                    quranCardBg = doc.getString("quran_card_bg") ?: doc.getString("quranCardBg") ?: doc.getString("quran_card_background_url") ?: doc.getString("quranCardBgUrl") ?: "",
                    matchesBackgroundUrl = doc.getString("matches_background_url") ?: doc.getString("matchesBackgroundUrl") ?: doc.getString("matches_bg_url") ?: "",
                    matchWebUrl = doc.getString("match_web_url") ?: doc.getString("matchWebUrl") ?: doc.getString("matches_web_url") ?: doc.getString("matchesWebUrl") ?: doc.getString("match_url") ?: doc.getString("matches_url") ?: "",
                    introMediaUrl = doc.getString("intro_media_url") ?: doc.getString("introMediaUrl") ?: doc.getString("intro_url") ?: doc.getString("introUrl") ?: doc.getString("splash_video_url") ?: doc.getString("splash_url") ?: "",
                    youtubeUrl = doc.getString("youtube_url") ?: doc.getString("youtubeUrl") ?: doc.getString("youtube_link") ?: doc.getString("youtube") ?: "",
                    netflixUrl = doc.getString("netflix_url") ?: doc.getString("netflixUrl") ?: doc.getString("netflix_link") ?: doc.getString("netflix") ?: "",
                    shahidVipUrl = doc.getString("shahid_vip_url") ?: doc.getString("shahidVipUrl") ?: doc.getString("shahid_url") ?: doc.getString("shahidUrl") ?: doc.getString("shahid_vip") ?: doc.getString("shahid") ?: "",
                    notificationImageUrl = doc.getString("notification_image_url") ?: doc.getString("notificationImageUrl") ?: doc.getString("notification_image") ?: doc.getString("notificationImage") ?: doc.getString("ad_image_url") ?: doc.getString("adImageUrl") ?: doc.getString("announcement_image_url") ?: doc.getString("announcementImageUrl") ?: "",
                    uiSoundUrl = doc.getString("ui_sound_url") ?: doc.getString("uiSoundUrl") ?: doc.getString("navigation_sound_url") ?: doc.getString("sound_url") ?: doc.getString("soundUrl") ?: "",
                    hiddenLiveCategories = FirebaseRepository.parseStringList(doc, "hidden_live_categories", "hiddenLiveCategories", "hidden_categories", "hiddenCategories"),
                    forceVisibleCategories = FirebaseRepository.parseStringList(doc, "force_visible_categories", "forceVisibleCategories", "visible_categories", "visibleCategories")
                )
                // Only the main background and the sizes of the two category lists are logged, not
                // the full config.
                Log.i("FirebaseRepository", "Dynamic AppConfig loaded from Firestore: bg=${config.backgroundUrl}, hiddenCats=${config.hiddenLiveCategories.size}, forceVisible=${config.forceVisibleCategories.size}")
                // The listener callback cannot suspend, so trySend is used instead of send.
                trySend(config)
            } else {
                // A null or empty snapshot resets collectors to the default config rather than
                // keeping the previous one. This differs from the error branch, which sends
                // nothing.
                trySend(AppConfig())
            }
        }
    // The listener is removed when the collector cancels or the channel closes. This stops
    // Firestore from invoking the callback and sending into a closed flow.
    awaitClose { listener.remove() }
}
