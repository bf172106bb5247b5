/*
 * Pauses 120 ms, then animates to maxValue, which is read after the pause.
 */
package com.example.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.delay

internal suspend fun scrollToEndAfterDelayAlt(scrollState: ScrollState) {
    delay(120)
    scrollState.animateScrollTo(scrollState.maxValue)
}
