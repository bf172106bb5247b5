/*
 * Compose key handler that calls the supplied section-toggle callback on release of a select or
 * Enter key.
 */
package com.example.ui.screens

import androidx.compose.ui.input.key.KeyEvent

internal class ToggleSectionKeyHandler(
    private val toggleSection: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event.nativeKeyEvent)
    
    private fun handleKeyEvent(keyEvent: android.view.KeyEvent): Boolean {
        // Only ACTION_UP of the three confirm keys runs toggleSection and returns true. Every
        // other event returns false and keeps propagating.
        return if (keyEvent.action == android.view.KeyEvent.ACTION_UP && 
            (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || 
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER ||
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            toggleSection()
            true
        } else {
            false
        }
    }
}
