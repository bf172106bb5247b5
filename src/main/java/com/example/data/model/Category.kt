/*
 * Holds one catalogue category; the prefixed id keeps "live_12" apart from "movies_12", while
 * remote_category_id recovers "12".
 */
package com.example.data.model

/**
 * A catalogue category. The id carries its type as a prefix ("live_12", "movies_11",
 * "series_21"); remote_category_id is the panel's own id, the part after the last underscore.
 */
data class Category(
    val id: String,
    val name: String,
    val type: String,
    val source_id: String? = null
) {
    val remote_category_id: String get() = id.substringAfterLast('_')
}
