package com.example.data.model

/**
 * Every field has a default and is a var, so Firestore's toObject can build it with no arguments
 * and fill it field by field.
 */
data class IslamicVideoItem(
    var id: String = "",
    var title: String = "",
    var thumbnailUrl: String = "",
    var videoUrl: String = ""
)
