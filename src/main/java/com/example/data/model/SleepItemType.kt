/*
 * Lists the sleep scenes on offer, and each one carries a title string resource, a key string in
 * firestoreKey, a fallback video URL and an icon. Every entry sets exactly one of iconResId or
 * vectorIcon, so code that draws the icon must check both and handle the other one being null.
 * SleepModeVideos.getUrlForType maps each entry to its own URL property.
 */
package com.example.data.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.CropOriginal
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.ui.graphics.vector.ImageVector
import com.example.R

/**
 * Both icon parameters default to null, so an entry can pick either form; nothing here stops an
 * entry from setting both or neither.
 */
enum class SleepItemType(
    val titleResId: Int,
    val firestoreKey: String,
    val fallbackVideoUrl: String,
    val iconResId: Int? = null,
    val vectorIcon: ImageVector? = null
) {
    /**
     * Entries that use vectorIcon take a Material icon drawn in code, while WATERFALL, AQUARIUM
     * and FISH use drawable resources instead.
     */
    RAIN(
        titleResId = R.string.sleep_rain,
        firestoreKey = "rain_url",
        fallbackVideoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerBlazes.mp4",
        vectorIcon = Icons.Default.WaterDrop
    ),
    FIRE(
        titleResId = R.string.sleep_fire,
        firestoreKey = "fire_url",
        fallbackVideoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerEscapes.mp4",
        vectorIcon = Icons.Default.Whatshot
    ),
    WATERFALL(
        titleResId = R.string.sleep_waterfall,
        firestoreKey = "waterfall_url",
        fallbackVideoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerFun.mp4",
        iconResId = R.drawable.ic_waterfall
    ),
    AQUARIUM(
        titleResId = R.string.sleep_aquarium,
        firestoreKey = "aquarium_url",
        fallbackVideoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerJoyBlazes.mp4",
        iconResId = R.drawable.ic_aquarium
    ),
    QURAN(
        titleResId = R.string.sleep_quran,
        firestoreKey = "quran_url",
        fallbackVideoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerMeltdowns.mp4",
        vectorIcon = Icons.AutoMirrored.Filled.MenuBook
    ),
    SEA(
        titleResId = R.string.sleep_sea,
        firestoreKey = "sea_url",
        fallbackVideoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/Sintel.mp4",
        vectorIcon = Icons.Default.Waves
    ),
    FRAME(
        titleResId = R.string.sleep_frame,
        firestoreKey = "frame_url",
        fallbackVideoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/SubaruOutbackSeeTheWorld.mp4",
        vectorIcon = Icons.Default.CropOriginal
    ),
    /**
     * The semicolon after the last entry is needed only because a body block follows, even though
     * that body is empty.
     */
    FISH(
        titleResId = R.string.sleep_fish,
        firestoreKey = "fish_url",
        fallbackVideoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/TearsOfSteel.mp4",
        iconResId = R.drawable.ic_fish
    );
}
