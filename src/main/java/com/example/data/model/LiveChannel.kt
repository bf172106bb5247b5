/*
 * Describes a channel; logoUrl and streamUrl are optional and default to null.
 */
package com.example.data.model

data class LiveChannel(
    val id: String,
    val number: String,
    val name: String,
    val categoryId: String,
    val logoUrl: String? = null,
    val streamUrl: String? = null
)
