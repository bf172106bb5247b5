/*
 * Holds two ready-made icon lambdas that the category grid modal can pass into icon slots, so the
 * same lambda instance is reused on every recomposition.
 */
package com.example.ui.common

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Icon lambdas shared by CategoryGridModal (search and close icons).
 */
object ComposableSingletonsCategoryGridModalKt {
    /**
     * Search icon is drawn at 18dp and tinted with goldPrimary.
     */
    internal val searchIcon: @Composable () -> Unit = { Icon(
        imageVector = Icons.Default.Search,
        contentDescription = "Search",
        modifier = Modifier.size(18.dp),
        tint = goldPrimary
    ) }

    /**
     * The close icon is 20dp and light gray, slightly larger than the search icon.
     */
    internal val closeIcon: @Composable () -> Unit = { Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close",
        modifier = Modifier.size(20.dp),
        tint = Color.LightGray
    ) }
}
