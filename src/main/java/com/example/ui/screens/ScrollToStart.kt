/*
 * Animates the given scroll state back to offset zero, suspending until done.
 */
package com.example.ui.screens

import androidx.compose.foundation.ScrollState

internal suspend fun scrollToStart(scrollState: ScrollState) {
    scrollState.animateScrollTo(0)
}
