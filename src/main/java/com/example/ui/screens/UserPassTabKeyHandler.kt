/*
 * Handles keys on the user/password tab. Confirm keys (D-pad center, Enter, numpad Enter) select
 * USER_PASS on release, and D-pad down sends focus into the form for the tab that was selected.
 * selectedTab is a constructor value, so the handler reflects the selection current when it was
 * created.
 */
package com.example.ui.screens

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class UserPassTabKeyHandler(
    private val onTabSelected: (LoginTabMode) -> Unit,
    private val selectedTab: LoginTabMode,
    private val activeCodeRequester: FocusRequester,
    private val usernameRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        when {
            keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter -> {
                if (keyEvent.type == KeyEventType.KeyUp) {
                    onTabSelected(LoginTabMode.USER_PASS)
                }
                return true
            }

            keyEvent.key == Key.DirectionDown -> {
                if (keyEvent.type == KeyEventType.KeyDown) {
                    // With ACTIVE_CODE selected, down lands on the code field even though this tab
                    // selects USER_PASS. Any other value goes to the username field.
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
