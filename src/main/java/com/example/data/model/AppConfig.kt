/*
 * Holds one immutable set of app settings: URLs for screen backgrounds, section card images,
 * videos, logos, a sound and outside pages, plus the title, subtitle and two lists of live
 * category names. It only stores these values and does not read, check or load them.
 */
package com.example.data.model

/**
 * Every parameter has a default, so the class can be built with no arguments, and copy() can
 * replace single fields. Equals and hashCode compare all properties, including both lists by
 * content. Only appTitle and appSubtitle default to non-empty text.
 */
data class AppConfig(
    val backgroundUrl: String = "",
    val loginBackgroundUrl: String = "",
    val moviesBackgroundUrl: String = "",
    val seriesBackgroundUrl: String = "",
    val liveBackgroundUrl: String = "",
    val kidsBackgroundUrl: String = "",
    val quranBackgroundUrl: String = "",
    val adhanBackgroundUrl: String = "",
    val radioBackgroundUrl: String = "",
    val adhanVideoUrl: String = "",
    val fajrAdhanVideoUrl: String = "",
    val logoUrl: String = "",
    val appLogoUrl: String = "",
    val appTitle: String = "VIU PRINEAM 4K",
    val appSubtitle: String = "ULTRA HD IPTV",
    val liveCardBg: String = "",
    val moviesCardBg: String = "",
    val seriesCardBg: String = "",
    val webCardBg: String = "",
    val webArabicCardBg: String = "",
    val webCinemaCardBg: String = "",
    val webEducationCardBg: String = "",
    val kidsCardBg: String = "",
    val kidsSleepVideoUrl: String = "",
    val radioCardBg: String = "",
    val quranCardBg: String = "",
    val matchesBackgroundUrl: String = "",
    val matchWebUrl: String = "",
    val introMediaUrl: String = "",
    val youtubeUrl: String = "",
    val netflixUrl: String = "",
    val shahidVipUrl: String = "",
    val notificationImageUrl: String = "",
    val uiSoundUrl: String = "",
    val hiddenLiveCategories: List<String> = emptyList(),
    val forceVisibleCategories: List<String> = emptyList()
)
