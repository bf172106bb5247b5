package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.example.ui.common.FocusSoundManager
import com.example.ui.common.tvClickable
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
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    val coroutineScope = rememberCoroutineScope()
    val shakeOffset = remember { Animatable(0f) }
    var isAccessDenied by remember { mutableStateOf(false) }
    
    // Rebuilt whenever isLocked or onClick changes, so the handler never calls an outdated
    // onClick. While locked, onClick is never invoked.
    val handleBtnClick = remember(isLocked, coroutineScope, shakeOffset, onClick) {
        {
            if (isLocked) {
                // Runs in the composition's scope, so it is cancelled if the button leaves
                // composition. animateTo suspends until the animation finishes, so isAccessDenied
                // is set only afterwards.
                coroutineScope.launch {
                    shakeOffset.animateTo(0f)
                    isAccessDenied = true
                }
            } else {
                onClick()
            }
        }
    }
    
    // Keyed on focus, so the sound plays each time focus is gained and never when it is lost.
    LaunchedEffect(isFocused) {
        if (isFocused) FocusSoundManager.playNavigationSound()
    }
    
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.08f else 1f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
        label = "action_btn_scale"
    )
    // Once access is denied, red replaces gold in the icon, the text and the background gradient.
    val currentLockColor = if (isAccessDenied) Color(0xFFFF3333) else GoldBorderColor

    Card(
        modifier = Modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                translationX = shakeOffset.value
            }
            .zIndex(if (isFocused) 10f else 1f)
            .tvClickable(interactionSource, onClick = handleBtnClick),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isAccessDenied) Color(0xFF3E1010) else if (isFocused) Color(0xFF282010) else Color(0xFF0F0F14)
        ),
        border = BorderStroke(
            width = if (isFocused) 2.dp else 1.dp, 
            color = if (isAccessDenied) Color(0xFFFF3333) else if (isFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.5f)
        )
    ) {
        Box(
            modifier = Modifier
                .background(Brush.linearGradient(listOf(currentLockColor.copy(alpha = 0.2f), Color.Transparent)))
        ) {
            // Portrait uses tighter padding and smaller sizes throughout.
            Row(
                verticalAlignment = Alignment.CenterVertically, 
                modifier = Modifier
                    .padding(
                        horizontal = if (isPortrait) 8.dp else 24.dp, 
                        vertical = if (isPortrait) 8.dp else 12.dp
                    )
            ) {
                Icon(icon, contentDescription = title, tint = currentLockColor, modifier = Modifier.size(if (isPortrait) 14.dp else 24.dp))
                Spacer(modifier = Modifier.width(if (isPortrait) 4.dp else 8.dp))
                Text(title, color = currentLockColor, fontSize = if (isPortrait) 9.sp else 14.sp, fontWeight = FontWeight.Bold)
                
                // Created whether or not the button is locked. When unlocked, the start and target
                // values are both 1f, so pulseScale stays at 1f.
                val infiniteTransition = rememberInfiniteTransition(label = "lock_pulse")
                val pulseScale by infiniteTransition.animateFloat(
                    initialValue = 1f,
                    targetValue = if (isLocked) 1.2f else 1f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(600),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "pulse"
                )

                // Landscape uses a pulsing gold icon. Portrait uses a smaller gray icon with no
                // pulse.
                if (isLocked) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(
                        Icons.Default.Lock, 
                        contentDescription = "Xóa khóa", 
                        tint = (if (isPortrait) Color.Gray else Color(0xFFFFD700)), // Xám đen (Gray) viền dọc, Vàng ngang
                        modifier = Modifier
                            .size(if (isPortrait) 12.dp else 20.dp)
                            .scale(if (isPortrait) 1f else pulseScale)
                    )
                }
            }
        }
    }
}
