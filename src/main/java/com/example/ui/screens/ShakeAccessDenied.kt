package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

/**
 * Shakes shakeOffset back and forth with decaying amplitude to signal a blocked action.
 * Sets isAccessDenied to true for the duration of the shake, then back to false.
 */
suspend fun shakeAccessDenied(
    shakeOffset: Animatable<Float, AnimationVector1D>,
    isAccessDenied: MutableState<Boolean>
) {
    // Raised before the first swing so the flag stays true for the whole shake.
    isAccessDenied.value = true
    // Fast shake: left → right → left → right → left → center  (total 300 ms)
    shakeOffset.animateTo(-10f, tween(45))
    shakeOffset.animateTo( 10f, tween(55))
    shakeOffset.animateTo( -7f, tween(55))
    shakeOffset.animateTo(  7f, tween(55))
    shakeOffset.animateTo( -3f, tween(45))
    // Swings shrink 10, 7, 3 and finish at 0, so the element returns to its resting offset.
    shakeOffset.animateTo(  0f, tween(45))
    isAccessDenied.value = false
}
