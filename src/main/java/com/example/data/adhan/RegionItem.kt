/*
 * Holds a region's code, names, coordinates and time zone id, plus a display label.
 */
package com.example.data.adhan

data class RegionItem(
    val code: String = "",
    val nameAr: String,
    val nameEn: String,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val timeZone: String = "UTC"
) {
    /**
     * The code prefix appears only when code is not blank.
     */
    val displayName: String
        get() = if (code.isNotBlank()) "$code - $nameAr ($nameEn)" else "$nameAr ($nameEn)"
}
