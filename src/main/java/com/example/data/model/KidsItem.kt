/*
 * All fields have defaults; category holds a KidsCategory id string, defaulting to FRENCH's.
 */
package com.example.data.model

data class KidsItem(
    val id: String = "",
    val title: String = "",
    val description: String = "",
    val videoUrl: String = "",
    val posterUrl: String = "",
    val duration: String = "",
    val category: String = KidsCategory.FRENCH.id
)
