/*
 * Holds one kids section's id, its titles in three languages, and an optional vector or resource
 * icon.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class KidsSectionItem(
    val id: String,
    val titleAr: String,
    val titleFr: String,
    val titleEn: String,
    val icon: ImageVector? = null,
    val iconRes: Int? = null
) {
    /**
     * Only the exact codes "ar" and "en" choose their titles. Any other code, including
     * region-tagged ones such as "en-US", falls back to titleFr.
     */
    fun getTitle(lang: String): String = when (lang) {
        "ar" -> titleAr
        "en" -> titleEn
        else -> titleFr
    }
}
