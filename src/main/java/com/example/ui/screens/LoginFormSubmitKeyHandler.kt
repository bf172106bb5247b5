package com.example.ui.screens

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class LoginFormSubmitKeyHandler(
    private val submitButtonRequester: FocusRequester,
    private val usernameRequester: FocusRequester
) : Function1<KeyEvent, Boolean> {
    override fun invoke(ev: KeyEvent): Boolean {
        return when (ev.key) {
            Key.DirectionDown -> {
                if (ev.type == KeyEventType.KeyDown) {
                    submitButtonRequester.requestFocus()
                }
                // Both key down and key up are consumed so the default focus search never acts on
                // this arrow; focus moves once, on key down only.
                true
            }
            Key.DirectionUp -> {
                if (ev.type == KeyEventType.KeyDown) {
                    usernameRequester.requestFocus()
                }
                true
            }
            else -> false
        }
    }
}
