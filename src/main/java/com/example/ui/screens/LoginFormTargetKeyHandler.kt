/*
 * Routes key events for one login-form element. Up moves focus to the given requester on key down.
 * Center, Enter and NumPad Enter start login on key up. Other keys return false and pass on.
 */
package com.example.ui.screens

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class LoginFormTargetKeyHandler(
    private val targetUpRequester: FocusRequester,
    private val isLoggingIn: Boolean,
    private val triggerLogin: () -> Unit
) : Function1<KeyEvent, Boolean> {
    override fun invoke(ev: KeyEvent): Boolean {
        return when (ev.key) {
            Key.DirectionUp -> {
                if (ev.type == KeyEventType.KeyDown) {
                    targetUpRequester.requestFocus()
                }
                // Up is consumed on both key down and key up, so only the requester decides where
                // focus goes.
                true
            }
            Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                if (ev.type == KeyEventType.KeyUp) {
                    // isLoggingIn is fixed when the handler is built, so skipping a repeat login
                    // depends on the handler being rebuilt with the new value.
                    if (!isLoggingIn) triggerLogin()
                    true
                } else {
                    // Login fires on key up; key down is consumed as well
                    ev.type == KeyEventType.KeyDown
                }
            }
            else -> false
        }
    }
}
