/*
 * Holds a reciter's details with a default for every field, so it can be built with no arguments.
 */
package com.example.data.model

data class Reciter(
    val id: String = "",
    val reciterName: String = "",
    val photoUrl: String = "",
    val serverUrl: String = "",
    val rewaya: String = "المصحف المرتل - حفص عن عاصم",
    val totalSurahs: Int = 114
) {
    /**
     * Uses id when reciterName is empty or only whitespace.
     */
    val name: String get() = if (reciterName.isBlank()) id else reciterName
    val baseUrl: String get() = serverUrl
}
