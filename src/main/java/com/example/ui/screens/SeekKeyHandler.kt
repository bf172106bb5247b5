/*
 * Handles left and right keys while seek mode is on by moving a seek target held in state, not the
 * player itself. Other keys and key-up events are left unhandled. The target is kept between zero
 * and the stored duration.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SeekKeyHandler(
    private val isSeekModeState: MutableState<Boolean>,
    private val seekTargetPosState: MutableState<Long>,
    private val durationState: MutableState<Long>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        if (isSeekModeState.value && keyEvent.type == KeyEventType.KeyDown) {
            // Held (repeating) keys seek in larger steps
            if (keyEvent.key == Key.DirectionLeft) {
                val offsetMs = if (nativeEvent.repeatCount > 0) 30000L else 10000L
                seekTargetPosState.value = (seekTargetPosState.value - offsetMs).coerceAtLeast(0L)
                return true
            } else if (keyEvent.key == Key.DirectionRight) {
                val offsetMs = if (nativeEvent.repeatCount > 0) 30000L else 10000L
                // For example, with the target at 50 s and a duration of 55 s, a first press
                // clamps to 55 s rather than 60 s.
                seekTargetPosState.value = (seekTargetPosState.value + offsetMs).coerceAtMost(durationState.value)
                return true
            }
        }
        // Returning false lets other handlers receive the event.
        return false
    }
}
