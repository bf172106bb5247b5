package com.example.ui.screens

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.goldPrimary
import com.example.ui.viewmodel.MainViewModel

@Composable
fun ColumnScope.ClockRow(
    isPortrait: Boolean,
    currentTime: MutableState<String>,
    currentDate: MutableState<String>
) {
    Row(
        modifier = Modifier.padding(horizontal = if (isPortrait) 8.dp else 12.dp, vertical = if (isPortrait) 4.dp else 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Schedule,
            contentDescription = "Horloge",
            modifier = Modifier.size(if (isPortrait) 12.dp else 15.dp),
            tint = goldPrimary
        )
        // ifBlank also catches whitespace-only values, so the row shows a placeholder instead of
        // collapsing before the first time update.
        Text(
            text = currentTime.value.ifBlank { "12:00" },
            color = Color.White,
            fontSize = if (isPortrait) 9.sp else 11.sp,
            fontWeight = FontWeight.Bold
        )
        // The date is shown only in landscape, where the row has room for it.
        if (!isPortrait) {
            Text(
                text = currentDate.value.ifBlank { "sam., 15 août" },
                color = Color.White.copy(alpha = 0.85.toFloat()),
                fontSize = 10.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}

/**
 * Both axes use the same value, so the shape keeps its proportions, and 1 means no scaling.
 */
fun GraphicsLayerScope.applyRefreshScale(refreshScale: State<Float>) {
    scaleX = refreshScale.value
    scaleY = refreshScale.value
}

/**
 * Every opening also resets the view model's manual-update state.
 */
fun openManualUpdateDialog(viewModel: MainViewModel, showManualUpdateDialog: MutableState<Boolean>) {
    showManualUpdateDialog.value = true
    viewModel.resetManualUpdateState()
}

@Composable
fun ColumnScope.RefreshButton(
    isPortrait: Boolean,
    isManualUpdating: Boolean,
    isRefreshFocused: Boolean,
    lang: String
) {
    Row(
        modifier = Modifier
            .padding(horizontal = if (isPortrait) 8.dp else 12.dp, vertical = if (isPortrait) 4.dp else 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isManualUpdating) {
            // The transition exists only while isManualUpdating is true. Leaving this branch
            // discards it, so each new update spins again from 0°. Linear easing over 1000 ms
            // gives one steady turn per second. Restart jumps from 360° back to 0°, which is the
            // same angle on screen.
            val infiniteTransition = androidx.compose.animation.core.rememberInfiniteTransition(label = "btn_refresh_rot")
            val rot by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                    animation = tween(1000, easing = androidx.compose.animation.core.LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "refresh_spin"
            )
            // Both icon branches must keep the same size and focus tint, or the icon will change
            // when the spin starts or stops.
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Refresh",
                modifier = Modifier.size(if (isPortrait) 12.dp else 15.dp).rotate(rot),
                tint = if (isRefreshFocused) GoldBorderColor else goldPrimary
            )
        } else {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Refresh",
                modifier = Modifier.size(if (isPortrait) 12.dp else 15.dp),
                tint = if (isRefreshFocused) GoldBorderColor else goldPrimary
            )
        }
        
        // Any lang other than "ar" or "en", including an empty string, falls back to French.
        Text(
            text = when (lang) {
                "ar" -> "تحديث"
                "en" -> "Refresh"
                else -> "Mise à jour"
            },
            color = if (isRefreshFocused) GoldBorderColor else goldPrimary,
            fontSize = if (isPortrait) 9.sp else 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Moves the view horizontally only. The value is a pixel offset, and 0 means no shake.
 */
fun GraphicsLayerScope.applyLogoutShake(logoutShake: Animatable<Float, AnimationVector1D>) {
    translationX = logoutShake.value
}

// Bordure dorée pour le focus
private val GoldBorderColor = Color(0xFFFFD700)
