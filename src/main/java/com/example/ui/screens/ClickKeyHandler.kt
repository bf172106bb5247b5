/*
 * Turns a center-pad or Enter key into a click: both key-down and key-up count as consumed, but
 * onClick runs only on key-up.
 */
package com.example.ui.screens

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ClickKeyHandler(
    private val onClick: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return if (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter) {
            if (keyEvent.type == KeyEventType.KeyUp) {
                onClick()
            }
            true
        } else false
    }
}
