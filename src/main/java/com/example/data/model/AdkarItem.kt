package com.example.data.model

/**
 * One adhkar entry of the Quran screen: the config key it comes from, its title and its audio URL.
 */
data class AdkarItem(
    val id: String,
    val title: String,
    val url: String
)
