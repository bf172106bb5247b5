package com.example.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class TallCategoryData(
    val id: String,
    val titleFr: String,
    val titleAr: String,
    val titleEn: String,
    val icon: ImageVector? = null,
    val iconRes: Int? = null,
    val target: String,
) {
    /**
     * "ar" and "en" pick their own title. Any other code falls back to titleFr.
     */
    fun getTitle(lang: String): String =
        when (lang) {
            "ar" -> titleAr
            "en" -> titleEn
            else -> titleFr
        }
}
