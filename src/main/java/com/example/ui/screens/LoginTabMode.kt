/*
 * Lists the two login tab modes, ACTIVE_CODE and USER_PASS.
 */
package com.example.ui.screens

enum class LoginTabMode {
    ACTIVE_CODE, USER_PASS
}
