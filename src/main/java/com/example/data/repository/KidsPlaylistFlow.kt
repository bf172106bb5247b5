/*
 * Turns the Firestore document media_playlists/kids into a live stream of kid video lists.
 * observeKidsPlaylist keeps a snapshot listener open for as long as the flow is collected. On each
 * change it reads one generic array and six category arrays, each under the first of several
 * accepted field names. Map entries go through parseKidsItemMap, while plain string entries become
 * items with fallback titles. The result is emitted with duplicate video URLs removed, and the
 * listener is removed when collection stops.
 */
package com.example.data.repository

import android.content.Context
import android.util.Log
import com.example.data.model.KidsCategory
import com.example.data.model.KidsItem
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow

fun observeKidsPlaylist(context: Context): Flow<List<KidsItem>> = callbackFlow {
    // With no Firestore instance, collectors get a single empty list, and the flow stays open
    // until cancelled.
    val db = FirebaseRepository.getFirestore(context)
    if (db == null) {
        trySend(emptyList())
        // awaitClose is still required on this path, because a callbackFlow block that returns
        // without it fails when it completes.
        awaitClose { }
        return@callbackFlow
    }

    // The listener runs on every document change, so each snapshot rebuilds the whole list from
    // scratch and emits it.
    val listener = db.collection("media_playlists").document("kids")
        .addSnapshotListener { snapshot, error ->
            if (error != null) {
                Log.e("FirebaseRepository", "Error observing kids playlist: ${error.message}")
                // Nothing is emitted on error, so collectors keep the last list they received.
                return@addSnapshotListener
            }

            if (snapshot != null && snapshot.exists()) {
                val list = ArrayList<KidsItem>()

                // Generic item keys
                val itemsArray = snapshot.get("items") ?: snapshot.get("videos") ?: snapshot.get("list")
                if (itemsArray is List<*>) {
                    // Indices count over the reversed array, so the last stored entry gets index
                    // 0. For ["a","b","c"], "c" is 0 and "a" is 2.
                    for ((index, item) in itemsArray.reversed().withIndex()) {
                        if (item is Map<*, *>) {
                            val map = item as Map<String, Any?>
                            // Only map entries are read from the generic array, and string entries
                            // here are ignored. "french" is just the default category and id
                            // prefix; a category field in the map takes precedence.
                            parseKidsItemMap(map, "french", index)?.let { list.add(it) }
                        }
                    }
                }

                // French category keys
                val frArray = snapshot.get("french") ?: snapshot.get("french_videos") ?: snapshot.get("francais") ?: snapshot.get("apprendre_le_francais")
                if (frArray is List<*>) {
                    for ((index, item) in frArray.reversed().withIndex()) {
                        if (item is Map<*, *>) {
                            val map = item as Map<String, Any?>
                            parseKidsItemMap(map, "french", index)?.let { list.add(it) }
                        } else if (item is String && item.isNotBlank()) {
                            list.add(
                                KidsItem(
                                    id = "kids_fr_$index",
                                    title = "Apprendre le Français $index",
                                    videoUrl = item,
                                    category = "french"
                                )
                            )
                        }
                    }
                }

                // English category keys
                val enArray = snapshot.get("english") ?: snapshot.get("english_videos") ?: snapshot.get("anglais") ?: snapshot.get("apprendre_l_anglais")
                if (enArray is List<*>) {
                    for ((index, item) in enArray.reversed().withIndex()) {
                        if (item is Map<*, *>) {
                            val map = item as Map<String, Any?>
                            parseKidsItemMap(map, "english", index)?.let { list.add(it) }
                        } else if (item is String && item.isNotBlank()) {
                            list.add(
                                KidsItem(
                                    id = "kids_en_$index",
                                    title = "Apprendre l'Anglais $index",
                                    videoUrl = item,
                                    category = "english"
                                )
                            )
                        }
                    }
                }

                // Quran category keys
                val qrArray = snapshot.get("quran") ?: snapshot.get("quran_videos") ?: snapshot.get("coran") ?: snapshot.get("apprendre_le_coran")
                if (qrArray is List<*>) {
                    for ((index, item) in qrArray.reversed().withIndex()) {
                        if (item is Map<*, *>) {
                            val map = item as Map<String, Any?>
                            parseKidsItemMap(map, "quran", index)?.let { list.add(it) }
                        } else if (item is String && item.isNotBlank()) {
                            list.add(
                                KidsItem(
                                    id = "kids_qr_$index",
                                    title = "تعليم القرآن للأطفال $index",
                                    videoUrl = item,
                                    category = "quran"
                                )
                            )
                        }
                    }
                }

                // Prayer category keys
                val prArray = snapshot.get("prayer") ?: snapshot.get("prayer_videos") ?: snapshot.get("priere") ?: snapshot.get("apprendre_la_priere") ?: snapshot.get("salat")
                if (prArray is List<*>) {
                    for ((index, item) in prArray.reversed().withIndex()) {
                        if (item is Map<*, *>) {
                            val map = item as Map<String, Any?>
                            parseKidsItemMap(map, "prayer", index)?.let { list.add(it) }
                        } else if (item is String && item.isNotBlank()) {
                            list.add(
                                KidsItem(
                                    id = "kids_pr_$index",
                                    title = "تعليم الصلاة للأطفال $index",
                                    videoUrl = item,
                                    category = "prayer"
                                )
                            )
                        }
                    }
                }

                // Nasheed category keys
                val nsArray = snapshot.get("nasheed") ?: snapshot.get("nasheed_videos") ?: snapshot.get("anasheed") ?: snapshot.get("chants_educatifs")
                if (nsArray is List<*>) {
                    for ((index, item) in nsArray.reversed().withIndex()) {
                        if (item is Map<*, *>) {
                            val map = item as Map<String, Any?>
                            parseKidsItemMap(map, "nasheed", index)?.let { list.add(it) }
                        } else if (item is String && item.isNotBlank()) {
                            list.add(
                                KidsItem(
                                    id = "kids_ns_$index",
                                    title = "أناشيد تعليمية للأطفال $index",
                                    videoUrl = item,
                                    category = "nasheed"
                                )
                            )
                        }
                    }
                }

                // Various category keys
                val vrArray = snapshot.get("various") ?: snapshot.get("various_videos") ?: snapshot.get("divers") ?: snapshot.get("autre")
                if (vrArray is List<*>) {
                    for ((index, item) in vrArray.reversed().withIndex()) {
                        if (item is Map<*, *>) {
                            val map = item as Map<String, Any?>
                            parseKidsItemMap(map, "various", index)?.let { list.add(it) }
                        } else if (item is String && item.isNotBlank()) {
                            list.add(
                                KidsItem(
                                    id = "kids_vr_$index",
                                    title = "فيديو متنوع للأطفال $index",
                                    videoUrl = item,
                                    category = "various"
                                )
                            )
                        }
                    }
                }

                // The logged count is taken before duplicates are removed, so it can exceed the
                // number of items emitted.
                Log.i("FirebaseRepository", "Loaded ${list.size} dynamic kids items from Firestore media_playlists/kids")
                // distinctBy keeps the first item for each URL. Arrays are read in the order
                // generic, French, English, Quran, prayer, nasheed, various, so a URL in both the
                // generic and English arrays keeps its generic entry.
                trySend(list.distinctBy { it.videoUrl })
            } else {
                // A missing document emits an empty list, which clears whatever collectors showed
                // before.
                trySend(emptyList())
            }
        }

    // Removing the registration when the collector cancels stops Firestore from calling back into
    // a closed channel.
    awaitClose { listener.remove() }
}

/**
 * Builds a KidsItem from a loosely keyed map by trying alternative key names for each field. It
 * returns null when no video URL is found, and callers then drop the entry.
 */
private fun parseKidsItemMap(map: Map<String, Any?>, defaultCategory: String, index: Int): KidsItem? {
    // The fallback id uses the full category name, for example "kids_quran_2". String entries use
    // short prefixes such as "kids_qr_2", so the two forms never collide with each other.
    val id = map["id"]?.toString() ?: "kids_${defaultCategory}_$index"
    val title = map["title"]?.toString() ?: map["name"]?.toString() 
        ?: map["title_ar"]?.toString() ?: map["title_fr"]?.toString() 
        ?: "فيديو تعليمي"
    val description = map["description"]?.toString() ?: ""
    // A present but blank "url" value yields "" rather than null, which ends the chain. Later keys
    // like "video_url" are then never tried, and the item is dropped.
    val videoUrl = map["url"]?.toString() ?: map["video_url"]?.toString() 
        ?: map["videoUrl"]?.toString() ?: map["stream_url"]?.toString() ?: ""
    val posterUrl = map["poster_url"]?.toString() ?: map["posterUrl"]?.toString() 
        ?: map["thumbnail"]?.toString() ?: map["image"]?.toString() ?: ""
    val duration = map["duration"]?.toString() ?: ""
    // A category in the map overrides defaultCategory, so an entry in the French array can end up
    // in another category.
    val category = map["category"]?.toString() ?: map["category_id"]?.toString() 
        ?: map["categoryId"]?.toString() ?: defaultCategory

    // Only the id of the KidsCategory returned for the raw key is stored, so every emitted item
    // carries that id rather than the raw text from Firestore.
    val normalizedCategory = KidsCategory.fromKey(category).id

    // A blank URL rejects the whole entry, even when its title and poster are present.
    return if (videoUrl.isNotBlank()) {
        KidsItem(
            id = id,
            title = title,
            description = description,
            videoUrl = videoUrl,
            posterUrl = posterUrl,
            duration = duration,
            category = normalizedCategory
        )
    } else null
}
