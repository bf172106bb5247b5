/*
 * Holds one video URL per sleep scene, and each defaults to an empty string so an instance can be
 * built with no arguments.
 */
package com.example.data.model

data class SleepModeVideos(
    val rainUrl: String = "",
    val fireUrl: String = "",
    val waterfallUrl: String = "",
    val aquariumUrl: String = "",
    val quranUrl: String = "",
    val seaUrl: String = "",
    val frameUrl: String = "",
    val fishUrl: String = ""
) {
    fun getUrlForType(type: SleepItemType): String {
        // This when is exhaustive without an else branch, so adding a SleepItemType entry stops
        // compilation until a matching property is mapped here.
        return when (type) {
            SleepItemType.RAIN -> rainUrl
            SleepItemType.FIRE -> fireUrl
            SleepItemType.WATERFALL -> waterfallUrl
            SleepItemType.AQUARIUM -> aquariumUrl
            SleepItemType.QURAN -> quranUrl
            SleepItemType.SEA -> seaUrl
            SleepItemType.FRAME -> frameUrl
            SleepItemType.FISH -> fishUrl
        }
    }
}
