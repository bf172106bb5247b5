/*
 * Waits out a held Back, then marks the press as long so the key-up skips its short action, and
 * leaves through onBack.
 */
package com.example.ui.screens.web

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun virtualMouseWebViewBackLongPress(
    onBack: () -> Unit,
    isBackLongPressed: MutableState<Boolean>
) {
    // Back fires only after a 500 ms hold; cancelling earlier skips both steps.
    delay(500)
    isBackLongPressed.value = true
    onBack()
}
