package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.goldPrimary
import kotlinx.coroutines.launch

private val GoldBorderColor = Color(0xFFFFD700)

@Composable
fun BottomActionButton(
    title: String,
    icon: ImageVector,
    isPortrait: Boolean,
    isLocked: Boolean = false,
    onClick: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Focus comes from the interaction source shared with the Card, so a focused button grows by
    // 5%.
    val scale by animateFloatAsState(if (isFocused) 1.05f else 1f)
    val shakeOffset = remember { Animatable(0f) }
    var isAccessDenied by remember { mutableStateOf(false) }
    val currentLockColor = if (isAccessDenied) Color(0xFFFF6666) else Color.Gray

    val handleBtnClick = {
        if (isLocked) {
            coroutineScope.launch {
                // Shake the button while the access-denied state is shown
                isAccessDenied = true
                // Animating from 0 back to 0 only moves because of the initial velocity of 2000;
                // the high-bounce spring overshoots and swings around 0, which gives the shake. A
                // second tap starts a new animateTo, which cancels the one still running.
                shakeOffset.animateTo(
                    targetValue = 0f,
                    animationSpec = spring(dampingRatio = Spring.DampingRatioHighBouncy, stiffness = Spring.StiffnessHigh),
                    initialVelocity = 2000f
                )
                // Reached only once the spring settles, so the red tint lasts as long as the
                // shake.
                isAccessDenied = false
            }
        } else {
            onClick()
        }
    }

    // Scale and shake offset are read inside the graphicsLayer block, so each frame updates the
    // layer without recomposing. Text colour goes denied red, then focused gold, then locked grey,
    // then white.
    Card(shape = RoundedCornerShape(0.dp), colors = CardDefaults.cardColors(containerColor = Color.Transparent), border = if (isFocused) BorderStroke(2.dp, goldPrimary) else null, interactionSource = interactionSource, onClick = handleBtnClick, modifier = Modifier.graphicsLayer { this.scaleX = scale; this.scaleY = scale; this.translationX = shakeOffset.value }, content = { Row(modifier = Modifier.padding(horizontal = if (isPortrait) 12.dp else 18.dp, vertical = if (isPortrait) 8.dp else 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) { val currentImageVector: ImageVector = if (isLocked) Icons.Default.Lock else icon; val iconTint = if (isLocked) currentLockColor else goldPrimary; Icon(currentImageVector, title, Modifier.size(if (isPortrait) 16.dp else 20.dp), tint = iconTint); Text(text = title, color = if (isAccessDenied) Color(0xFFFF6666) else if (isFocused) GoldBorderColor else if (isLocked) Color.LightGray else Color.White, fontSize = if (isPortrait) 11.sp else 13.sp, fontWeight = FontWeight.Bold); if (isLocked) {
                Icon(Icons.Default.Lock, null, Modifier.size(12.dp), tint = currentLockColor)
            } } })
}
