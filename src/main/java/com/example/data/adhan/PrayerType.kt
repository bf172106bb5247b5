/*
 * Enumerates the five daily prayers, each carrying an id, Arabic and English names, a default
 * HH:mm time and a video URL.
 */
package com.example.data.adhan

enum class PrayerType(
    val id: String,
    val arabicName: String,
    val englishName: String,
    val defaultTime: String,
    val videoUrl: String
) {
    /**
     * These default times equal the fallback strings PrayerTimesCalculator uses when an API
     * response lacks a timing.
     */
    FAJR("fajr", "الفجر", "Fajr", "05:15", "https://ia600805.us.archive.org/35/items/adan_20260818/adan.mp4"),
    DHUHR("dhuhr", "الظهر", "Dhuhr", "12:50", "https://ia601000.us.archive.org/29/items/the-adhan/The%20Adhan.mp4"),
    ASR("asr", "العصر", "Asr", "16:25", "https://ia601000.us.archive.org/29/items/the-adhan/The%20Adhan.mp4"),
    MAGHRIB("maghrib", "المغرب", "Maghrib", "19:40", "https://ia601000.us.archive.org/29/items/the-adhan/The%20Adhan.mp4"),
    ISHA("isha", "العشاء", "Isha", "21:05", "https://ia601000.us.archive.org/29/items/the-adhan/The%20Adhan.mp4")
}
