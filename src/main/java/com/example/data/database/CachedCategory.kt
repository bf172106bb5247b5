package com.example.data.database

/**
 * Equality covers every field, so equal ids with different source_id values stay distinct.
 */
data class CachedCategory(
    val id: String,
    val name: String,
    val type: String,
    val source_id: String? = null
)
