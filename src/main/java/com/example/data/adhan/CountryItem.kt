package com.example.data.adhan

/**
 * A country of the adhan settings; defaultMethod is the calculation method its prayer times use.
 */
data class CountryItem(
    val id: String,
    val nameAr: String,
    val nameEn: String,
    val flag: String,
    val defaultMethod: Int
)
