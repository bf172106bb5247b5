/*
 * Provides the shared look and remote-control behaviour for TV-style screens: a gold-on-dark
 * palette, modifiers that scale and outline an element while it has focus, ripple-free click
 * modifiers, and a poster card. tvCombinedClickable tracks the select key itself. A held key fires
 * onLongClick after 500 ms or on an auto-repeat, and a short press fires onClick on key-up.
 * Pointer and other clicks are left to combinedClickable further down the chain. CinemaCard feeds
 * one interaction source to tvCombinedClickable and reads focus back from it to drive scale,
 * z-order and border. Each element's state lives in remembered values inside composed modifiers.
 */
package com.example.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.compose.ui.composed
import coil.compose.AsyncImage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * رنگ‌های تم طلایی
 */
val GoldPrimary = Color(0xFFFFD700)
val GoldBorder = Color(0xFFD4AF37)
// The screens read the same two colours under these names (own JVM names: the getters would clash)
@get:JvmName("goldPrimaryColor") val goldPrimary = GoldPrimary
@get:JvmName("goldBorderColor") val goldBorder = GoldBorder
val GoldLight = Color(0xFFFFE57F)
val NetflixRed = Color(0xFFFFD700)
val CarbonBlack = Color(0xFF0F0F0F)
val DarkBackground = Color(0xFF050505)
val SurfaceGray = Color(0xFF1C1C1E)

/**
 * انیمیشن بزرگ‌نمایی و حاشیه‌ی رنگی فوکوس تلویزیونی برای کارت‌ها
 */
fun Modifier.tvFocusHighlight(
    shape: Shape = RoundedCornerShape(8.dp),
    borderWidth: Dp = 3.dp,
    focusedColor: Color = Color.Yellow,
    scaleOnFocus: Boolean = true,
    focusable: Boolean = true
): Modifier = composed {
    // Written only by the onFocusChanged callback below and read by the scale target, the z-index
    // and the border colour, so all three switch together.
    var isFocused by remember { mutableStateOf(false) }
    // Animates toward 1.06 only when focused and scaleOnFocus is true. A 100 dp card therefore
    // draws at about 106 dp without changing its laid-out size.
    val scaleFactor by animateFloatAsState(
        targetValue = if (isFocused && scaleOnFocus) 1.06f else 1.0f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 300f),
        label = "tv_focus_scale"
    )

    val baseModifier = this
        .onFocusChanged {
            // hasFocus is also true when a child holds focus, so a container is highlighted while
            // any descendant is focused.
            isFocused = it.isFocused || it.hasFocus
        }
        .scale(scaleFactor)
        .zIndex(if (isFocused) 50f else 1f)
        .border(borderWidth, if (isFocused) focusedColor else Color.Transparent, shape)

    // With focusable false, the highlight reacts only to focus targets that already exist in the
    // content or in modifiers applied elsewhere.
    if (focusable) {
        baseModifier.then(Modifier.focusable())
    } else {
        baseModifier
    }
}

/**
 * کلیک‌پذیر قدرتمند و اختصاصی ریموت Focus
 */
fun Modifier.tvClickable(
    interactionSource: MutableInteractionSource? = null,
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier = composed {
    // A caller-supplied source lets the caller observe focus and press interactions, as CinemaCard
    // does; otherwise a remembered private one is used.
    val actualSource = interactionSource ?: remember { MutableInteractionSource() }
    this.then(
        Modifier.clickable(
            interactionSource = actualSource,
            indication = null,
            enabled = enabled,
            onClick = onClick
        )
    )
}

/**
 * The fields below form a small state machine. longPressJob is the 500 ms timer. isKeyDown is true
 * between a select key-down and its key-up. isLongPressHandled records that the long click already
 * fired, so the matching key-up does not also fire onClick.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.tvCombinedClickable(
    interactionSource: MutableInteractionSource? = null,
    enabled: Boolean = true,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit
): Modifier = composed {
    val actualSource = interactionSource ?: remember { MutableInteractionSource() }
    val coroutineScope = rememberCoroutineScope()
    var longPressJob by remember { mutableStateOf<Job?>(null) }
    var isKeyDown by remember { mutableStateOf(false) }
    var isLongPressHandled by remember { mutableStateOf(false) }

    this.then(
        Modifier
            .onFocusChanged { focusState ->
                if (!focusState.isFocused) {
                    // Losing focus mid-press cancels the timer and clears both flags, so the next
                    // press after refocusing starts from a clean state.
                    longPressJob?.cancel()
                    longPressJob = null
                    isKeyDown = false
                    isLongPressHandled = false
                }
            }
            .onKeyEvent { keyEvent ->
                if (!enabled) return@onKeyEvent false
                val isSelectKey = keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter
                if (!isSelectKey) return@onKeyEvent false

                // Without a long-click handler the event is returned unhandled and reaches
                // combinedClickable, which handles the plain click.
                if (onLongClick == null) return@onKeyEvent false

                var handled = false
                when (keyEvent.type) {
                    KeyEventType.KeyDown -> {
                        // Auto-repeat key-downs arrive while the key is held. The first one fires
                        // the long click immediately if the timer has not yet done so, and cancels
                        // the timer so it cannot fire a second time. Later repeats are only
                        // consumed.
                        if (isKeyDown && (keyEvent.nativeKeyEvent.repeatCount > 0 || keyEvent.nativeKeyEvent.isLongPress)) {
                            if (!isLongPressHandled) {
                                isLongPressHandled = true
                                longPressJob?.cancel()
                                longPressJob = null
                                onLongClick()
                            }
                            handled = true
                        } else if (!isKeyDown) {
                            // The first key-down of a press resets the long-click flag and starts
                            // the timer.
                            isKeyDown = true
                            isLongPressHandled = false
                            longPressJob?.cancel()
                            // Fire the long click if the key is still held after 500 ms
                            longPressJob = coroutineScope.launch {
                                delay(500)
                                // The key-up cancels the job, but the flag is checked again in
                                // case the job was already past its delay.
                                if (isKeyDown) {
                                    isLongPressHandled = true
                                    onLongClick()
                                }
                            }
                            handled = true
                        } else {
                            // A further key-down that is neither the first nor marked as a repeat
                            // is swallowed so nothing downstream reacts to it.
                            handled = true
                        }
                    }
                    KeyEventType.KeyUp -> {
                        // Every key-up stops the timer. For example, a release at 300 ms finds
                        // isLongPressHandled false and calls onClick. A release at 700 ms follows
                        // the long click fired at 500 ms and is consumed without a click.
                        longPressJob?.cancel()
                        longPressJob = null
                        // A key-up with no matching key-down, such as a press that began before
                        // focus arrived, stays unhandled.
                        if (isKeyDown) {
                            isKeyDown = false
                            if (isLongPressHandled) {
                                isLongPressHandled = false
                                handled = true
                            } else {
                                onClick()
                                handled = true
                            }
                        }
                    }
                }
                // Returning true for select keys stops them from reaching combinedClickable, which
                // keeps a press from producing a click twice.
                handled
            }
            .combinedClickable(
                interactionSource = actualSource,
                indication = null,
                enabled = enabled,
                onLongClick = onLongClick,
                onClick = onClick
            )
    )
}

/**
 * کارت نمایش پرکاربرد پوستر
 */
@Composable
fun CinemaCard(
    title: String,
    imageUrl: String?,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp)
) {
    val context = LocalContext.current
    val fallbackPlaceholder = "https://images.unsplash.com/photo-1594909122845-11baa439b7bf?q=80&w=400&auto=format&fit=crop"
    // Blank input, null or the literal text "null" all fall back to the placeholder image.
    val resolvedUrl = if (imageUrl.isNullOrBlank() || imageUrl == "null") {
        fallbackPlaceholder
    } else {
        imageUrl
    }

    // Shared with tvCombinedClickable, whose clickable emits focus interactions into it. That
    // makes collectIsFocusedAsState follow the card's own focus.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Grows to 1.05 when focused, slightly stiffer than tvFocusHighlight's spring; it affects
    // drawing only.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.05f else 1.0f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 350f),
        label = "cinema_card_scale"
    )

    // Padding comes before scale, so the 4 dp margin stays fixed while the card inside it grows.
    // The z-index of 10 draws a focused card over its neighbours. The border switches from a faint
    // 1 dp gold outline to a 3 dp yellow one.
    Card(
        modifier = modifier
            .padding(4.dp)
            .scale(scale)
            .zIndex(if (isFocused) 10f else 1f)
            .tvCombinedClickable(
                interactionSource = interactionSource,
                onLongClick = onLongClick,
                onClick = onClick
            ),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = CarbonBlack),
        border = if (isFocused) BorderStroke(3.dp, Color.Yellow) else BorderStroke(1.dp, GoldBorder.copy(alpha = 0.2f))
    ) {
        // Children are drawn in order: the image, then a gradient darkening toward the bottom,
        // then the title on top.
        Box(modifier = Modifier.fillMaxSize()) {
            AsyncImage(
                model = resolvedUrl,
                contentDescription = title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // گرادیانت تیره پشت متن
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.85f)
                            )
                        )
                    )
            )
            // متن پایینی
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                contentAlignment = Alignment.BottomCenter
            ) {
                // The title is limited to two lines, so longer titles are cut off at the bottom of
                // the card.
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2
                )
            }
        }
    }
}
