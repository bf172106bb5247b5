/*
 * Turns key events on a login tab into tab selection and focus moves. Confirm keys select
 * ACTIVE_CODE, and D-pad down focuses the field for whichever tab was selected when this handler
 * was built. The instance is itself a (KeyEvent) -> Boolean, so it can be passed straight to a
 * key-event modifier.
 */
package com.example.ui.screens

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ActiveCodeTabKeyHandler(
    private val onTabSelected: (LoginTabMode) -> Unit,
    private val selectedTab: LoginTabMode,
    private val activeCodeRequester: FocusRequester,
    private val usernameRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        when {
            keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter -> {
                // Selection fires once per press, on release, but the KeyDown half is still
                // returned as handled so it does not reach outer handlers.
                if (keyEvent.type == KeyEventType.KeyUp) {
                    onTabSelected(LoginTabMode.ACTIVE_CODE)
                }
                return true
            }

            keyEvent.key == Key.DirectionDown -> {
                if (keyEvent.type == KeyEventType.KeyDown) {
                    val target = if (selectedTab == LoginTabMode.ACTIVE_CODE) {
                        activeCodeRequester
                    } else {
                        usernameRequester
                    }
                    target.requestFocus()
                }
                return true
            }

            else -> return false
        }
    }
}
