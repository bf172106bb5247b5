/*
 * Compose key handler that toggles the shared PIN-visibility state when a select or Enter key is
 * released.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

internal class TogglePinVisibilityKeyHandler(
    private val isPinVisibleState: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event.nativeKeyEvent)
    
    private fun handleKeyEvent(keyEvent: android.view.KeyEvent): Boolean {
        return if (keyEvent.action == android.view.KeyEvent.ACTION_UP && 
            (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || 
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER ||
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            // Inverting the current value makes each release alternate between shown and hidden.
            // The ACTION_UP check keeps one press from flipping it twice.
            isPinVisibleState.value = !isPinVisibleState.value
            true
        } else {
            false
        }
    }
}
