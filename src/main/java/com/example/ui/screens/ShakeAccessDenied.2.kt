package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

/**
 * Suspends for the whole shake, 345 ms, as each animateTo awaits the previous swing.
 */
suspend fun shakeAccessDenied(
	shakeOffset: Animatable<Float, AnimationVector1D>,
	isAccessDenied: MutableState<Boolean>
) {
	isAccessDenied.value = true
	shakeOffset.animateTo(-14f, tween(45))
	shakeOffset.animateTo(14f, tween(55))
	shakeOffset.animateTo(-10f, tween(55))
	shakeOffset.animateTo(10f, tween(55))
	shakeOffset.animateTo(-5f, tween(45))
	shakeOffset.animateTo(5f, tween(45))
	// Settles at zero before the flag clears.
	shakeOffset.animateTo(0f, tween(45))
	isAccessDenied.value = false
}
