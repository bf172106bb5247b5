/*
 * Holds one series entry decoded from JSON; every field has a default, so keys missing from the
 * payload take those values.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter at build time, and JSON keys must match these snake_case property
 * names.
 */
@JsonClass(generateAdapter = true)
data class Series(
    val id: String? = "",
    val series_id: String? = "",
    val stream_id: Int? = 0,
    val title: String = "",
    val poster: String? = null,
    val description: String? = null,
    val category_id: String = "",
    val rating: String? = null,
    val stream_url: String? = null,
    val source_id: String? = null,
    val section: String = "series",
    val year: Int? = null
)
