/*
 * Closes the quick channel overlay on right or back and returns focus to the fullscreen player;
 * other keys pass on.
 */
package com.example.ui.screens

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

class QuickOverlayKeyHandler(
    private val fullscreenPlayerFocusRequester: FocusRequester,
    private val showQuickChannelOverlay: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return when (keyEvent.nativeKeyEvent.keyCode) {
            KEYCODE_DPAD_RIGHT, KEYCODE_BACK -> {
                if (keyEvent.type == KeyEventType.KeyDown) {
                    setShowQuickChannelOverlay(showQuickChannelOverlay, false)
                    // Return focus to the fullscreen player
                    try {
                        // requestFocus throws when its requester is not attached, and that failure
                        // is ignored here while the overlay stays closed.
                        fullscreenPlayerFocusRequester.requestFocus()
                    } catch (_: Throwable) {}
                }
                // Both down and up are reported as consumed, but only key-down acts, so one press
                // closes the overlay once.
                true
            }
            else -> false
        }
    }
}
