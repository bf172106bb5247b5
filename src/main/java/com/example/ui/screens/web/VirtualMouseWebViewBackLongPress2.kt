package com.example.ui.screens.web

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun virtualMouseWebViewBackLongPress2(
    onBack: () -> Unit,
    `isBackLongPressed$delegate`: MutableState<Boolean>
) {
    // Same 500 ms hold rule as virtualMouseWebViewBackLongPress1.
    delay(500)
    `isBackLongPressed$delegate`.value = true
    onBack()
}
