package com.example.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.example.ui.common.FocusSoundManager
import com.example.ui.common.tvClickable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val GoldBorderColor = Color(0xFFFFD700)

// Tall category card with focus zoom, rotating border and optional lock overlay
@Composable
fun TallCategoryCard(
    data: TallCategoryData,
    currentLang: String,
    width: Dp,
    height: Dp,
    bgImageUrl: String? = null,
    isCompact: Boolean = false,
    isLocked: Boolean = false,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    onFocused: (() -> Unit)? = null,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    // isFocused reflects the focus interactions reported to this source, which is passed to
    // tvClickable.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    val coroutineScope = rememberCoroutineScope()
    val shakeOffset = remember { Animatable(0f) }
    // These use remember without keys, so the denied flag and shake offset survive changes to
    // isLocked. The padlock colours turn red only while this flag is true.
    val isAccessDenied = remember { mutableStateOf(false) }
    
    // Locked cards shake and flag the denial instead of opening
    val handleCardClick: () -> Unit = remember(isLocked, coroutineScope, onClick, shakeOffset) {
        {
            // A locked card never calls onClick; the click only plays the denial feedback.
            if (isLocked) {
                coroutineScope.launch {
                    isAccessDenied.value = true
                    // Seven 60 ms steps swing to alternating sides with shrinking amplitude (14,
                    // 12, 8 px), so the shake lasts 420 ms. The red state then holds for another
                    // 1500 ms, about 1.9 s in all. A new animateTo on the same Animatable cancels
                    // one still running, so a second click during the shake ends the earlier
                    // coroutine at that point.
                    shakeOffset.animateTo(-14f, tween(60))
                    shakeOffset.animateTo(14f, tween(60))
                    shakeOffset.animateTo(-12f, tween(60))
                    shakeOffset.animateTo(12f, tween(60))
                    shakeOffset.animateTo(-8f, tween(60))
                    shakeOffset.animateTo(8f, tween(60))
                    shakeOffset.animateTo(0f, tween(60))
                    delay(1500)
                    isAccessDenied.value = false
                }
            } else {
                onClick()
            }
        }
    }

    // Play sound on focus
    LaunchedEffect(isFocused) {
        if (isFocused) {
            FocusSoundManager.playNavigationSound()
            onFocused?.invoke()
        }
    }

    // Dynamic scale animation — Premium zoom focus
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.10f else 1.0f,
        animationSpec = spring(
            dampingRatio = 0.8f,
            stiffness = 380f
        ),
        label = "tall_card_scale"
    )

    // Rotating border angle
    val infiniteTransition = rememberInfiniteTransition(label = "glow_transition")
    // This runs linearly from 0 to 360 with Restart. Since 360° and 0° are the same orientation,
    // the jump back is invisible and the border turns steadily once every 3.5 s.
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 3500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "border_rotate_angle"
    )

    // getTitle runs again only when the language or data changes, not on each focus recomposition.
    val title = remember(currentLang, data) { data.getTitle(currentLang) }
    
    val strokeWidth = if (isFocused) 2.5.dp else 1.5.dp

    // Glassmorphism smooth scrim colors
    val overlayTopColor by animateColorAsState(
        targetValue = if (isFocused) Color.Transparent else Color.Black.copy(alpha = 0.45f),
        animationSpec = tween(durationMillis = 350),
        label = "card_overlay_top"
    )
    val overlayMidColor by animateColorAsState(
        targetValue = if (isFocused) Color.Transparent else Color.Black.copy(alpha = 0.68f),
        animationSpec = tween(durationMillis = 350),
        label = "card_overlay_mid"
    )
    val overlayBottomColor by animateColorAsState(
        targetValue = if (isFocused) Color.Black.copy(alpha = 0.1f) else Color.Black.copy(alpha = 0.9f),
        animationSpec = tween(durationMillis = 350),
        label = "card_overlay_bottom"
    )

    // Main Structural Elements
    Box(
        modifier = modifier
            .width(width)
            .height(height)
            // Premium zIndex focus layering so expands in-place on top of neighbors
            .zIndex(if (isFocused) 20f else 1f)
            .graphicsLayer {
                // Scaling in the layer leaves the layout size alone. A 200 dp wide card draws 220
                // dp wide, 10 dp past each side, and the zIndex above keeps it drawn over sibling
                // cards.
                scaleX = scale
                scaleY = scale
                // The layer clip uses the same 14 dp shape as the later clip, so the scaled card
                // keeps its rounded corners.
                clip = true
                shape = RoundedCornerShape(14.dp)
                ambientShadowColor = GoldBorderColor
                spotShadowColor = GoldBorderColor
            }
            .clip(RoundedCornerShape(14.dp))
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .tvClickable(
                interactionSource = interactionSource,
                onClick = handleCardClick
            )
            .background(
                if (isFocused) Color(0xFF181424) else Color(0xFF0F0F16)
            )
            .drawWithCache {
                val outerRadius = 14.dp.toPx()
                // The first and last colours match, so the sweep gradient shows no seam where 360°
                // meets 0°.
                val gradientColors = listOf(
                    Color(0xFF00E5FF),
                    Color(0xFFD500F9),
                    Color(0xFFFF1744),
                    Color(0xFFD500F9),
                    Color(0xFF00E5FF)
                )

                onDrawWithContent {
                    // Content is drawn first, so both borders land on top of the poster, scrim,
                    // text and the padlock overlay.
                    drawContent()
                    
                    if (isFocused) {
                        // 1. Persistent Gold Border when focused
                        drawRoundRect(
                            color = GoldBorderColor,
                            size = size,
                            cornerRadius = CornerRadius(outerRadius, outerRadius),
                            style = Stroke(width = strokeWidth.toPx())
                        )

                        // 2. Conic Sweep Gradient rotating border when focused
                        val rotateAngle = angle
                        // angle is read only here inside the draw lambda, so each frame of
                        // rotation redraws the card without recomposing it.
                        rotate(degrees = rotateAngle, pivot = Offset(size.width / 2f, size.height / 2f)) {
                            drawRoundRect(
                                brush = Brush.sweepGradient(
                                    colors = gradientColors,
                                    center = Offset(size.width / 2f, size.height / 2f)
                                ),
                                size = size,
                                cornerRadius = CornerRadius(outerRadius, outerRadius),
                                style = Stroke(width = 5.dp.toPx())
                            )
                        }
                    }
                }
            }
    ) {
        // Poster image if it exists
        if (!bgImageUrl.isNullOrBlank()) {
            AsyncImage(
                model = bgImageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // Modern Glass Overlay Gradient or a nice ambient layout background if no poster
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    if (!bgImageUrl.isNullOrBlank()) {
                        // When unfocused, the scrim darkens toward the bottom (0.45, 0.68, 0.9) to
                        // keep the title legible over the poster. When focused, it clears to
                        // reveal the poster and leaves 0.1 at the bottom.
                        Brush.verticalGradient(
                            colors = listOf(
                                overlayTopColor,
                                overlayMidColor,
                                overlayBottomColor
                            )
                        )
                    } else {
                        // copy replaces the animated alpha, so without a poster the bottom stop
                        // jumps between 0.4 and 0 instead of fading. Only its black colour comes
                        // from the animation.
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                overlayBottomColor.copy(alpha = if (isFocused) 0f else 0.4f)
                            )
                        )
                    }
                )
        )

        // Content layout
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = if (isCompact) 10.dp else 14.dp,
                    vertical = if (isCompact) 16.dp else 24.dp
                ),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon / Picture
            val iconSize = if (isCompact) 42.dp else 56.dp
            // weight(1f) gives this box all the height left after the title and dash, which pushes
            // them to the bottom edge.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // iconRes wins when both are set. With neither, the weighted box stays empty and
                // the title keeps its place at the bottom.
                if (data.iconRes != null) {
                    Icon(
                        painter = painterResource(id = data.iconRes),
                        contentDescription = title,
                        tint = if (isFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.9f),
                        modifier = Modifier.size(iconSize)
                    )
                } else if (data.icon != null) {
                    Icon(
                        imageVector = data.icon,
                        contentDescription = title,
                        tint = if (isFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.9f),
                        modifier = Modifier.size(iconSize)
                    )
                }
            }

            // Text title description
            Text(
                text = title,
                color = if (isFocused) GoldBorderColor else Color.White,
                fontSize = if (isCompact) 14.sp else 17.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                letterSpacing = 0.8.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 6.dp)
            )

            // Small interactive dash separator
            Box(
                modifier = Modifier
                    .width(if (isFocused) 36.dp else 18.dp)
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(
                        if (isFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.25f)
                    )
            )
        }

        // Padlock overlay for locked categories
        if (isLocked) {
            val borderColor = if (isAccessDenied.value) Color(0xFFFF3333) else GoldBorderColor
            val bgColor = if (isAccessDenied.value) Color(0xFF3E1010).copy(alpha = 0.95f) else Color(0xFF2E2010).copy(alpha = 0.95f)
            
            // Drawn after the icon and title, this dim layer covers them at 0.72 black.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.72f)),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.graphicsLayer {
                        // Reading shakeOffset inside the layer block applies the shake at draw
                        // time rather than recomposing the overlay on every frame. The values are
                        // pixels.
                        translationX = shakeOffset.value
                    }
                ) {
                    // Circular padlock container
                    Box(
                        modifier = Modifier
                            .size(if (isCompact) 38.dp else 48.dp)
                            .clip(CircleShape)
                            .background(bgColor)
                            .border(1.5.dp, borderColor, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = "Verrouillé",
                            tint = borderColor,
                            modifier = Modifier.size(if (isCompact) 20.dp else 26.dp)
                        )
                    }

                    // Label text indicating it's locked
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(
                                if (isAccessDenied.value) Color(0xFF2E0A0A).copy(alpha = 0.92f) else Color(0xFF15151F).copy(alpha = 0.9f)
                            )
                            .border(
                                1.dp, 
                                borderColor.copy(alpha = if (isAccessDenied.value) 0.9f else 0.5f), 
                                RoundedCornerShape(12.dp)
                            )
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = when {
                                // Any language other than "ar" or "en" falls back to French,
                                // matching the fixed French content description of the padlock
                                // icon.
                                currentLang == "ar" -> "مقفل"
                                currentLang == "en" -> "Locked"
                                else -> "Verrouillé"
                            },
                            color = borderColor,
                            fontSize = if (isCompact) 10.sp else 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
