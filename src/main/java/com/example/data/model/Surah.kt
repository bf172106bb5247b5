/*
 * Immutable record for one surah: its number, two names, type label and verse count.
 */
package com.example.data.model

data class Surah(
    val number: Int,
    val name: String,
    val nameEn: String,
    val type: String,
    val versesCount: Int
)
