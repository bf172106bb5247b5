package com.example.data.database

/**
 * Only logoUrl and streamUrl may be null; every other field must be passed in.
 */
data class CachedLiveChannel(
    val id: String,
    val number: String,
    val name: String,
    val categoryId: String,
    val logoUrl: String? = null,
    val streamUrl: String? = null
)
