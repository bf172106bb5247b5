/*
 * Compose key handler that sets the shared editing flag to true when a select or Enter key is
 * released.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

internal class PinEditKeyHandler(
    private val editingPinState: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event.nativeKeyEvent)
    
    private fun handleKeyEvent(keyEvent: android.view.KeyEvent): Boolean {
        return if (keyEvent.action == android.view.KeyEvent.ACTION_UP && 
            (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || 
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER ||
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            // The flag is set rather than toggled, so repeated presses leave editing on. This
            // handler never sets it back to false.
            editingPinState.value = true
            true
        } else {
            false
        }
    }
}
