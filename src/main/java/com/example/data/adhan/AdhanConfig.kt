/*
 * Holds one snapshot of the adhan settings, which AdhanPreferences.saveConfig writes in a single
 * edit.
 */
package com.example.data.adhan

/**
 * Times are plain text, and nothing here checks their format.
 */
data class AdhanConfig(
    val isEnabled: Boolean = false,
    val isAutoMode: Boolean = true,
    val country: String = "الجزائر",
    val city: String = "16 - الجزائر العاصمة (Algiers)",
    val customFajr: String = "05:15",
    val customDhuhr: String = "12:50",
    val customAsr: String = "16:25",
    val customMaghrib: String = "19:40",
    val customIsha: String = "21:05"
)
