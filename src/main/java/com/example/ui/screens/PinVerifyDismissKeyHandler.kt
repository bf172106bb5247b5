/*
 * Compose key handler that calls the dismiss callback when a select or Enter key is released.
 */
package com.example.ui.screens

import androidx.compose.ui.input.key.KeyEvent

internal class PinVerifyDismissKeyHandler(
    private val onDismiss: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event.nativeKeyEvent)
    
    private fun handleKeyEvent(keyEvent: android.view.KeyEvent): Boolean {
        // Checking for ACTION_UP means a press-and-release calls onDismiss once, not once per down
        // event and once per up event.
        return if (keyEvent.action == android.view.KeyEvent.ACTION_UP && 
            (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || 
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER ||
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            onDismiss()
            true
        } else {
            false
        }
    }
}
