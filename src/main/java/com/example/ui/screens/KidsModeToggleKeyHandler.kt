/*
 * Key handler, usable as a Compose onKeyEvent lambda, that flips a shared boolean state when a
 * select or Enter key is released.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

internal class KidsModeToggleKeyHandler(
    private val isEnabledState: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event.nativeKeyEvent)
    
    private fun handleKeyEvent(keyEvent: android.view.KeyEvent): Boolean {
        // Only ACTION_UP counts, so one press toggles once. The matching ACTION_DOWN and all other
        // keys return false and keep propagating.
        return if (keyEvent.action == android.view.KeyEvent.ACTION_UP && 
            (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || 
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER ||
             keyEvent.keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            isEnabledState.value = !isEnabledState.value
            true
        } else {
            false
        }
    }
}
