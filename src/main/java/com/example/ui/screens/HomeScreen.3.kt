package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.goldPrimary

/**
 * Focus is shown by tint alone: focused icons and text switch from goldPrimary to this color, with
 * no change in size or shape.
 */
private val GoldBorderColor = Color(0xFFFFD700)

// ─── Badge notification ───────────────────────────────────────────────────────
@Composable
private fun ColumnScope.NotificationBadge(
    isPortrait: Boolean,
    notifFocusedState: androidx.compose.runtime.State<Boolean>
) {
    // Landscape padding (11/7 dp) is larger than portrait (9/5 dp) to fit the 18 dp icon.
    androidx.compose.foundation.layout.Box(
        modifier = Modifier.padding(horizontal = if (isPortrait) 9.dp else 11.dp, vertical = if (isPortrait) 5.dp else 7.dp),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            Icons.Default.Notifications,
            contentDescription = "Notifications",
            modifier = Modifier.size(if (isPortrait) 15.dp else 18.dp),
            tint = if (isNotifFocused(notifFocusedState)) GoldBorderColor else goldPrimary
        )
    }
}

/**
 * Reading the state value inside a composable subscribes that composable to it, so the tint
 * recomposes whenever focus changes.
 */
private fun isExpFocused(state: State<Boolean>): Boolean = state.value

private fun expScale(state: State<Float>): Float = state.value

// Scales the subscription card uniformly with the animated focus scale.
private fun GraphicsLayerScope.applyExpScale(expScaleState: State<Float>) {
    scaleX = expScale(expScaleState)
    scaleY = expScale(expScaleState)
}

/**
 * This only ever sets the flag to true.
 */
private fun openSubscriptionDialog(showSubscriptionDialog: MutableState<Boolean>) {
    setShowSubscriptionDialog(showSubscriptionDialog, true)
}

// ─── Subscription row — Security icon + expiry text ──────────────────────────
@Composable
private fun ColumnScope.SubscriptionRow(
    isPortrait: Boolean,
    displayExp: String,
    expFocusedState: androidx.compose.runtime.State<Boolean>
) {
    // Landscape uses wider padding, a 15 dp icon and 11 sp text, against 12 dp and 9 sp in
    // portrait.
    Row(
        modifier = Modifier
            .padding(horizontal = if (isPortrait) 8.dp else 12.dp, vertical = if (isPortrait) 4.dp else 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Icon(
            Icons.Default.Security,
            contentDescription = "Abonnement",
            modifier = Modifier.size(if (isPortrait) 12.dp else 15.dp),
            tint = if (isExpFocused(expFocusedState)) GoldBorderColor else goldPrimary
        )
        // The text follows the same focus state as the icon, so the whole row highlights as one
        // unit.
        Text(
            text = displayExp,
            color = if (isExpFocused(expFocusedState)) GoldBorderColor else goldPrimary,
            fontSize = if (isPortrait) 9.sp else 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
