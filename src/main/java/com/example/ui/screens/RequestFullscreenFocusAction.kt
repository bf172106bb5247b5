/*
 * Hides the quick channel overlay and then asks for focus on the fullscreen player; the overlay
 * stays hidden even if the focus request fails.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class RequestFullscreenFocusAction(
    private val fullscreenPlayerFocusRequester: FocusRequester,
    private val showQuickChannelOverlay: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowQuickChannelOverlay(showQuickChannelOverlay, false)
        try {
            fullscreenPlayerFocusRequester.requestFocus()
        } catch (e: Throwable) {
            // Ignore
        }
    }
}
