package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

/**
 * Shake for the logout button, with smaller amplitudes.
 * Sets isLogoutDenied to true for the duration of the shake, then back to false.
 */
suspend fun shakeLogoutDenied(
    logoutShake: Animatable<Float, AnimationVector1D>,
    isLogoutDenied: MutableState<Boolean>
) {
    isLogoutDenied.value = true
    logoutShake.animateTo(-8f, tween(45))
    logoutShake.animateTo( 8f, tween(55))
    logoutShake.animateTo(-6f, tween(55))
    logoutShake.animateTo( 6f, tween(55))
    logoutShake.animateTo(-3f, tween(45))
    // Peaks shrink 8, 6, 3. Steps total 45+55+55+55+45+45 = 300 ms, the same as the access-denied
    // shake.
    logoutShake.animateTo( 0f, tween(45))
    isLogoutDenied.value = false
}
