/*
 * Holds a group's id, name and an integer count, all required.
 */
package com.example.data.model

data class LiveGroup(
    val id: String,
    val name: String,
    val count: Int
)
