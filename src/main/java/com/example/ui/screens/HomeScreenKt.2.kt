package com.example.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp
import com.example.ui.common.goldPrimary
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.Screen

// HomeScreen top-level functions for the sleep-mode, kids-mode and notification entries:
// their focus and scale readers, graphics layer updaters, click handlers and card contents.
// Members used here but declared elsewhere in this file:
// fun isKidsModeEnabled(state: State<Boolean>): Boolean
// private fun kidsModePin(state: State<String>): String
// private fun showKidsSettingsDialog(state: MutableState<Boolean>, value: Boolean)
// private fun showKidsVerifyForConfig(state: MutableState<Boolean>, value: Boolean)
private fun isSleepTriggerFocused(isSleepTriggerFocusedState: State<Boolean>): Boolean =
    isSleepTriggerFocusedState.value

private fun sleepTriggerScale(sleepTriggerScaleState: State<Float>): Float =
    sleepTriggerScaleState.value

/**
 * Called inside a graphics layer block, so a change in scale re-runs only the layer, not the
 * composition. One value drives both axes, keeping the icon's aspect ratio.
 */
internal fun GraphicsLayerScope.applySleepTriggerScale(sleepTriggerScaleState: State<Float>): Unit {
    scaleX = sleepTriggerScale(sleepTriggerScaleState)
    scaleY = sleepTriggerScale(sleepTriggerScaleState)
}

/**
 * A supplied callback takes precedence; the view model navigates only when the callback is null.
 */
internal fun navigateToSleepMode(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel): Unit {
    if (onNavigate != null) {
        onNavigate("SLEEP_MODE")
    } else {
        viewModel.navigateTo(Screen.SLEEP_MODE)
    }
}

@Composable
internal fun ColumnScope.SleepModeContent(isPortrait: Boolean, isSleepTriggerFocusedState: State<Boolean>): Unit {
    // Portrait uses tighter spacing and a smaller icon, 9 by 5 dp padding and 15 dp instead of 11
    // by 7 dp and 18 dp; KidsModeContent uses the same figures.
    Box(
                                        modifier = Modifier
                                            .padding(
                                                horizontal = if (isPortrait) 9.dp else 11.dp,
                                                vertical = if (isPortrait) 5.dp else 7.dp
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            Icons.Default.Bedtime,
                                            contentDescription = "وضع الاسترخاء والنوم",
                                            modifier = Modifier.size(if (isPortrait) 15.dp else 18.dp),
                                            tint = if (isSleepTriggerFocused(isSleepTriggerFocusedState)) Color(0xFFFFD700) else goldPrimary
                                        )
                                    }
}

private fun isKidsTriggerFocused(isKidsTriggerFocusedState: State<Boolean>): Boolean =
    isKidsTriggerFocusedState.value

private fun kidsTriggerScale(kidsTriggerScaleState: State<Float>): Float =
    kidsTriggerScaleState.value

internal fun GraphicsLayerScope.applyKidsTriggerScale(kidsTriggerScaleState: State<Float>): Unit {
    scaleX = kidsTriggerScale(kidsTriggerScaleState)
    scaleY = kidsTriggerScale(kidsTriggerScaleState)
}

// With kids mode on and a PIN set, the PIN must be verified before the settings open.
internal fun onKidsModeClick(
    isKidsModeEnabledState: State<Boolean>,
    kidsModePinState: State<String>,
    showKidsVerifyForConfigState: MutableState<Boolean>,
    showKidsSettingsDialogState: MutableState<Boolean>
): Unit {
    // A blank PIN, whether empty or whitespace only, counts as no PIN, so the settings open
    // directly, as they do whenever kids mode is off.
    if (isKidsModeEnabled(isKidsModeEnabledState) && kidsModePin(kidsModePinState).isNotBlank()) {
                                                            showKidsVerifyForConfig(showKidsVerifyForConfigState, true)
                                                        } else {
                                                            showKidsSettingsDialog(showKidsSettingsDialogState, true)
                                                        }
}

@Composable
internal fun ColumnScope.KidsModeContent(
    isPortrait: Boolean,
    isKidsTriggerFocusedState: State<Boolean>,
    isKidsModeEnabledState: State<Boolean>
): Unit {
    Box(
                                        modifier = Modifier
                                            .padding(
                                                horizontal = if (isPortrait) 9.dp else 11.dp,
                                                vertical = if (isPortrait) 5.dp else 7.dp
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            Icons.Default.ChildCare,
                                            contentDescription = "Kids Mode",
                                            modifier = Modifier.size(if (isPortrait) 15.dp else 18.dp),
                                            tint = if (isKidsTriggerFocused(isKidsTriggerFocusedState)) Color(0xFFFFD700) else if (isKidsModeEnabled(isKidsModeEnabledState)) goldPrimary else Color.White.copy(
                                                alpha = 0.8f
                                            )
                                        )
                                    }
}

private fun isNotifFocused(isNotifFocusedState: State<Boolean>): Boolean =
    isNotifFocusedState.value

private fun notifScale(notifScaleState: State<Float>): Float =
    notifScaleState.value

internal fun GraphicsLayerScope.applyNotifScale(notifScaleState: State<Float>): Unit {
    scaleX = notifScale(notifScaleState)
    scaleY = notifScale(notifScaleState)
}

/**
 * The notification is marked seen before navigating, so it happens on both routes, whether or not
 * a callback is supplied.
 */
internal fun onNotificationClick(viewModel: MainViewModel, onNavigate: ((String) -> Unit)?): Unit {
    viewModel.markNotificationAsSeen()
                                                        // A supplied callback takes precedence and the view
                                                        // model's own navigation is skipped; the view model
                                                        // is the fallback only when no callback is given.
                                                        if (onNavigate != null) {
                                                            onNavigate("NOTIFICATION")
                                                        } else {
                                                            viewModel.navigateTo(Screen.NOTIFICATION)
                                                        }
}
