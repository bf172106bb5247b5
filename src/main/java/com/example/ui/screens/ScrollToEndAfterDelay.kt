/*
 * Waits 120 ms, then animates the scroll state to its current maximum offset.
 */
package com.example.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.delay

internal suspend fun scrollToEndAfterDelay(scrollState: ScrollState) {
    delay(120)
    scrollState.animateScrollTo(scrollState.maxValue)
}
