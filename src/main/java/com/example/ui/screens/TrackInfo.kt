/*
 * Holds one track's group and track indexes, label, selection flag and type.
 */
package com.example.ui.screens

data class TrackInfo(
    val groupIndex: Int,
    val trackIndex: Int,
    val label: String,
    val isSelected: Boolean,
    val type: Int,
)
