/*
 * Groups four URL strings; each has a default, so any may be omitted.
 */
package com.example.data.model

data class IslamicAdhkarConfig(
    val morningUrl: String = "",
    val eveningUrl: String = "",
    val ruqyahUrl: String = "",
    val khatmUrl: String = ""
)
