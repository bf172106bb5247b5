/*
 * Compose key handler that invokes the supplied dismiss callback on release of a select or Enter
 * key.
 */
package com.example.ui.screens

import androidx.compose.ui.input.key.KeyEvent

internal class SettingsDismissKeyHandler(
    private val onDismiss: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event.nativeKeyEvent)
    
    private fun handleKeyEvent(keyEvent: android.view.KeyEvent): Boolean {
        return if (keyEvent.action == android.view.KeyEvent.ACTION_UP && 
            (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || 
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER ||
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            // Returning true after the callback marks the key-up as consumed, so handlers further
            // out do not also act on it.
            onDismiss()
            true
        } else {
            false
        }
    }
}
