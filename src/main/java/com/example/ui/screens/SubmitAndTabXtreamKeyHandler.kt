/*
 * Sends D-pad down to the submit button requester and D-pad up to the tab requester it was given.
 * The request runs on press, and the matching release is also swallowed by returning true. Keys
 * other than up and down return false unhandled.
 */
package com.example.ui.screens

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SubmitAndTabXtreamKeyHandler(
    private val submitButtonRequester: FocusRequester,
    private val tabXtreamRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        when {
            keyEvent.key == Key.DirectionDown -> {
                if (keyEvent.type == KeyEventType.KeyDown) submitButtonRequester.requestFocus()
                return true
            }

            keyEvent.key == Key.DirectionUp -> {
                if (keyEvent.type == KeyEventType.KeyDown) tabXtreamRequester.requestFocus()
                return true
            }

            else -> return false
        }
    }
}
