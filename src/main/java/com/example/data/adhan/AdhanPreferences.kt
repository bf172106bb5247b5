/*
 * Persists adhan settings in a private shared preferences file, one key per field, and returns
 * fixed defaults when a key is missing. Each PrayerType maps to its own time key, and reads fall
 * back to that type's defaultTime. Every writer uses apply(), so later reads in the process see
 * the new value at once while the disk write happens in the background. A single last-triggered
 * key lets callers skip a trigger that was already handled.
 */
package com.example.data.adhan

import android.content.Context

class AdhanPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("adhan_preferences", Context.MODE_PRIVATE)

    fun isAdhanEnabled(): Boolean = prefs.getBoolean(KEY_IS_ENABLED, false)
    fun isAutoMode(): Boolean = prefs.getBoolean(KEY_IS_AUTO_MODE, true)
    fun getCountry(): String = prefs.getString(KEY_COUNTRY, "الجزائر") ?: "الجزائر"
    fun getCity(): String = prefs.getString(KEY_CITY, "الجزائر العاصمة") ?: "الجزائر العاصمة"

    fun getPrayerTime(type: PrayerType): String = when (type) {
        // The elvis covers a key stored as null, which getString returns instead of the default.
        PrayerType.FAJR -> prefs.getString(KEY_FAJR, type.defaultTime) ?: type.defaultTime
        PrayerType.DHUHR -> prefs.getString(KEY_DHUHR, type.defaultTime) ?: type.defaultTime
        PrayerType.ASR -> prefs.getString(KEY_ASR, type.defaultTime) ?: type.defaultTime
        PrayerType.MAGHRIB -> prefs.getString(KEY_MAGHRIB, type.defaultTime) ?: type.defaultTime
        PrayerType.ISHA -> prefs.getString(KEY_ISHA, type.defaultTime) ?: type.defaultTime
    }

    fun setPrayerTime(type: PrayerType, time: String) {
        val key = when (type) {
            PrayerType.FAJR -> KEY_FAJR
            PrayerType.DHUHR -> KEY_DHUHR
            PrayerType.ASR -> KEY_ASR
            PrayerType.MAGHRIB -> KEY_MAGHRIB
            PrayerType.ISHA -> KEY_ISHA
        }
        prefs.edit().putString(key, time).apply()
    }

    /**
     * Writes only the types present in the map, in one edit; for example, a map holding just FAJR
     * leaves the other four stored times unchanged.
     */
    fun saveAllPrayerTimes(times: Map<PrayerType, String>) {
        val edit = prefs.edit()
        times[PrayerType.FAJR]?.let { edit.putString(KEY_FAJR, it) }
        times[PrayerType.DHUHR]?.let { edit.putString(KEY_DHUHR, it) }
        times[PrayerType.ASR]?.let { edit.putString(KEY_ASR, it) }
        times[PrayerType.MAGHRIB]?.let { edit.putString(KEY_MAGHRIB, it) }
        times[PrayerType.ISHA]?.let { edit.putString(KEY_ISHA, it) }
        edit.apply()
    }

    /**
     * Overwrites all nine settings keys at once but leaves the last-triggered key as it is.
     */
    fun saveConfig(config: AdhanConfig) {
        prefs.edit()
            .putBoolean(KEY_IS_ENABLED, config.isEnabled)
            .putBoolean(KEY_IS_AUTO_MODE, config.isAutoMode)
            .putString(KEY_COUNTRY, config.country)
            .putString(KEY_CITY, config.city)
            .putString(KEY_FAJR, config.customFajr)
            .putString(KEY_DHUHR, config.customDhuhr)
            .putString(KEY_ASR, config.customAsr)
            .putString(KEY_MAGHRIB, config.customMaghrib)
            .putString(KEY_ISHA, config.customIsha)
            .apply()
    }

    /**
     * Only one key is stored, so this is true only when dateKey equals the value last passed to
     * setLastTriggered.
     */
    fun isAlreadyTriggered(dateKey: String): Boolean {
        val lastTriggered = prefs.getString(KEY_LAST_TRIGGERED_KEY, "")
        return lastTriggered == dateKey
    }

    fun setLastTriggered(dateKey: String) {
        prefs.edit().putString(KEY_LAST_TRIGGERED_KEY, dateKey).apply()
    }

    companion object {
        private const val KEY_IS_ENABLED = "key_adhan_enabled"
        private const val KEY_IS_AUTO_MODE = "key_adhan_auto_mode"
        private const val KEY_COUNTRY = "key_adhan_country"
        private const val KEY_CITY = "key_adhan_city"
        private const val KEY_FAJR = "key_adhan_fajr"
        private const val KEY_DHUHR = "key_adhan_dhuhr"
        private const val KEY_ASR = "key_adhan_asr"
        private const val KEY_MAGHRIB = "key_adhan_maghrib"
        private const val KEY_ISHA = "key_adhan_isha"
        private const val KEY_LAST_TRIGGERED_KEY = "key_adhan_last_triggered"
    }
}
