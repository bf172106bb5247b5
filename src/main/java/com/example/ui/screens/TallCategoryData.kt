/*
 * Holds a tall category tile's titles per language, optional icon or background, and navigation
 * target.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class TallCategoryData(
    val title: String,
    val titleFr: String,
    val titleAr: String,
    val titleEn: String,
    val icon: ImageVector? = null,
    val bgResId: Int? = null,
    val navTarget: String,
) {
    /**
     * Any code other than "ar" or "en" falls back to titleFr.
     */
    fun getTitle(lang: String): String =
        when (lang) {
            "ar" -> titleAr
            "en" -> titleEn
            else -> titleFr
        }
}
