/*
 * Compose key handler that triggers the supplied save callback on release of a select or Enter
 * key.
 */
package com.example.ui.screens

import androidx.compose.ui.input.key.KeyEvent

internal class SettingsSaveKeyHandler(
    private val handleSave: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event.nativeKeyEvent)
    
    private fun handleKeyEvent(keyEvent: android.view.KeyEvent): Boolean {
        // Key-down events and keys other than DPAD_CENTER, ENTER and NUMPAD_ENTER fall through
        // with false, leaving them to other handlers.
        return if (keyEvent.action == android.view.KeyEvent.ACTION_UP && 
            (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || 
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER ||
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            handleSave()
            true
        } else {
            false
        }
    }
}
