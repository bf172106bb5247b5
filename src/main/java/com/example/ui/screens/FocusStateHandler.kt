/*
 * Copies each Compose focus change into the shared isFocused flag.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class FocusStateHandler(
    private val isFocused: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        setIsFocused(isFocused, state.isFocused)
    }
}
