/*
 * Turns remote and keyboard key events into virtual-mouse actions on a WebView screen. Direction
 * keys move a cursor kept in shared Compose state, OK/Enter presses and releases drive clicks and
 * drags, page, channel and media keys scroll, and Menu toggles zoom controls. Back tells a short
 * press from a hold: KeyDown arms a 1.5 s job and KeyUp cancels it, while isBackLongPressed keeps
 * a hold from also running the short-press action on release. All state is passed in as
 * MutableState holders and shared with the helper functions called here, which read and write the
 * same objects.
 */
package com.example.ui.screens.web

import android.content.Context
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as a (KeyEvent) -> Boolean function, so it can be passed straight to a key listener. A true
 * result means the event was consumed.
 */
internal class VirtualMouseWebViewScreenKeyHandler(
    private val onBack: () -> Unit,
    private val scope: CoroutineScope,
    private val stepSizePx: Float,
    private val isVirtualKeyboardVisible: MutableState<Boolean>,
    private val backLongPressJob: MutableState<Job?>,
    private val isBackLongPressed: MutableState<Boolean>,
    private val lastUserActivityTime: MutableLongState,
    private val isCursorVisible: MutableState<Boolean>,
    private val cursorX: MutableFloatState,
    private val cursorY: MutableFloatState,
    private val webViewInstance: WebView?,
    private val isTelevision: Boolean,
    private val showZoomControls: MutableState<Boolean>,
    private val zoomInBounds: MutableState<Rect?>,
    private val zoomOutBounds: MutableState<Rect?>,
    private val scrollUpBounds: MutableState<Rect?>,
    private val scrollDownBounds: MutableState<Rect?>,
    private val keyboardBounds: MutableState<Rect?>,
    private val zoomControlsTriggerTime: MutableLongState,
    private val customVideoView: MutableState<View?>,
    private val context: Context,
    private val isClickAnimating: MutableState<Boolean>,
    private val isOkPressed: MutableState<Boolean>,
    private val isDragging: MutableState<Boolean>,
    private val cursorState: MutableState<CursorState>,
    private val dragStartDownTime: MutableLongState,
    private val webKeyboardText: MutableState<String>,
    private val focusRequester: FocusRequester,
    private val customVideoCallback: MutableState<WebChromeClient.CustomViewCallback?>,
    private val screenHeightPx: MutableFloatState,
    private val screenWidthPx: MutableFloatState
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // The platform event supplies repeatCount and isLongPress, which the Compose KeyEvent
        // wrapper here does not read.
        val nativeEvent = keyEvent.nativeKeyEvent
        
        // Intercept Back button if the virtual keyboard is open
        if (isVirtualKeyboardVisible.value) {
            // While the keyboard is shown, only Back is consumed here. Every other key falls
            // through to the false return, so the keyboard's own handlers receive it.
            if (keyEvent.key == Key.Back) {
                if (keyEvent.type == KeyEventType.KeyUp) {
                    // Releasing Back always cancels the pending timer. If onBack already fired for
                    // this press, the release only clears the flag; a short press just hides the
                    // keyboard.
                    backLongPressJob.value?.cancel()
                    backLongPressJob.value = null
                    if (isBackLongPressed.value) {
                        isBackLongPressed.value = false
                    } else {
                        isVirtualKeyboardVisible.value = false
                    }
                    return true
                }
                if (keyEvent.type == KeyEventType.KeyDown) {
                    // The first KeyDown (repeatCount 0, not a system long press) only arms the 1.5
                    // s timer. The first repeated or long-press KeyDown cancels it and calls onBack
                    // at once; later repeats of the same press do nothing.
                    if (nativeEvent.repeatCount < 1 && !nativeEvent.isLongPress) {
                        // The null-job and flag checks keep a second first-KeyDown from starting
                        // another timer while one is pending or has already fired.
                        if (backLongPressJob.value == null && !isBackLongPressed.value) {
                            backLongPressJob.value = scope.launch {
                                delay(1500L)
                                // The flag is checked again because the repeat branch may already
                                // have called onBack during the delay.
                                if (isBackLongPressed.value) return@launch
                                isBackLongPressed.value = true
                                onBack()
                            }
                        }
                    } else if (!isBackLongPressed.value) {
                        backLongPressJob.value?.cancel()
                        backLongPressJob.value = null
                        isBackLongPressed.value = true
                        onBack()
                    }
                    return true
                }
            }
            // This return also covers Back events that are neither KeyDown nor KeyUp.
            return false
        }
        
        // Any key event counts as user activity and shows the cursor.
        lastUserActivityTime.longValue = System.currentTimeMillis()
        isCursorVisible.value = true

        if (keyEvent.type == KeyEventType.KeyUp) {
            // The release passes the cursor position at release time, which can differ from where
            // OK went down if the cursor moved while the key was held.
            if (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter) {
                onOkKeyUp(
                    scope, webViewInstance, isTelevision, showZoomControls, zoomInBounds,
                    zoomOutBounds, scrollUpBounds, scrollDownBounds, keyboardBounds, zoomControlsTriggerTime,
                    lastUserActivityTime, cursorX, cursorY, customVideoView, context,
                    isVirtualKeyboardVisible, isClickAnimating, isOkPressed, isDragging, cursorState, dragStartDownTime, webKeyboardText, cursorX.floatValue, cursorY.floatValue
                )
                return true
            } else if (keyEvent.key == Key.Back) {
                backLongPressJob.value?.cancel()
                backLongPressJob.value = null
                if (isBackLongPressed.value) {
                    isBackLongPressed.value = false
                } else {
                    // A short Back press runs the step-by-step back handling, which also gets the
                    // video callback and focus requester. A hold instead calls onBack directly
                    // from the timer or repeat branch.
                    handleSingleStepBack(webViewInstance, onBack, isVirtualKeyboardVisible, showZoomControls, customVideoView, focusRequester, customVideoCallback, context)
                }
                return true
            }
        }

        if (keyEvent.type == KeyEventType.KeyDown) {
            if (keyEvent.key == Key.Back) {
                // Same hold detection as the keyboard branch: the first KeyDown arms the timer,
                // and a repeat or system long press fires onBack at once, only once per press.
                if (nativeEvent.repeatCount < 1 && !nativeEvent.isLongPress) {
                    if (backLongPressJob.value == null && !isBackLongPressed.value) {
                        backLongPressJob.value = scope.launch {
                            delay(1500L)
                            if (isBackLongPressed.value) return@launch
                            isBackLongPressed.value = true
                            onBack()
                        }
                    }
                } else if (!isBackLongPressed.value) {
                    backLongPressJob.value?.cancel()
                    backLongPressJob.value = null
                    isBackLongPressed.value = true
                    onBack()
                }
                return true
            }

            if (keyEvent.key == Key.DirectionUp) {
                // The cursor stays at least 10 px from the edge. For example, cursorY 30 with a
                // step of 40 gives -10, which is clamped to 10.
                val nextY = (cursorY.floatValue - stepSizePx).coerceAtLeast(10f)
                cursorY.floatValue = nextY
                // While OK is held, movement is sent to onDragMove as a drag. Edge scrolling and
                // hover evaluation are skipped.
                if (isOkPressed.value) {
                    onDragMove(webViewInstance, customVideoView, dragStartDownTime, isDragging, cursorState, cursorX.floatValue, nextY)
                } else {
                    // In the top 15% of the screen the page scrolls up by 50. With a height of
                    // 1080 the threshold is 162, so nextY 150 scrolls. No edge scrolling happens
                    // while a custom video view is showing.
                    if (nextY <= screenHeightPx.floatValue * 0.15f && customVideoView.value == null) executeAdvancedScroll(webViewInstance, customVideoView, context, cursorX.floatValue, nextY, 0, -50)
                    evaluateCursorElement(webViewInstance, context, isDragging, cursorState, showZoomControls, zoomInBounds, zoomOutBounds, scrollUpBounds, scrollDownBounds, keyboardBounds, customVideoView, cursorX.floatValue, nextY)
                }
                return true
            }
            if (keyEvent.key == Key.DirectionDown) {
                // The lower limit is the screen height minus 10. With a height of 1080 the cursor
                // stops at 1070.
                val nextY = (cursorY.floatValue + stepSizePx).coerceAtMost(screenHeightPx.floatValue - 10f)
                cursorY.floatValue = nextY
                if (isOkPressed.value) {
                    onDragMove(webViewInstance, customVideoView, dragStartDownTime, isDragging, cursorState, cursorX.floatValue, nextY)
                } else {
                    // The bottom zone starts at 85% of the height. With a height of 1080 that is
                    // 918, so nextY 950 scrolls down by 50.
                    if (nextY >= screenHeightPx.floatValue * 0.85f && customVideoView.value == null) executeAdvancedScroll(webViewInstance, customVideoView, context, cursorX.floatValue, nextY, 0, 50)
                    evaluateCursorElement(webViewInstance, context, isDragging, cursorState, showZoomControls, zoomInBounds, zoomOutBounds, scrollUpBounds, scrollDownBounds, keyboardBounds, customVideoView, cursorX.floatValue, nextY)
                }
                return true
            }
            if (keyEvent.key == Key.DirectionLeft) {
                val nextX = (cursorX.floatValue - stepSizePx).coerceAtLeast(10f)
                cursorX.floatValue = nextX
                if (isOkPressed.value) {
                    onDragMove(webViewInstance, customVideoView, dragStartDownTime, isDragging, cursorState, nextX, cursorY.floatValue)
                } else {
                    // The horizontal edge zones use the width. With a width of 1920, nextX at or
                    // below 288 scrolls left by 50.
                    if (nextX <= screenWidthPx.floatValue * 0.15f && customVideoView.value == null) executeAdvancedScroll(webViewInstance, customVideoView, context, nextX, cursorY.floatValue, -50, 0)
                    evaluateCursorElement(webViewInstance, context, isDragging, cursorState, showZoomControls, zoomInBounds, zoomOutBounds, scrollUpBounds, scrollDownBounds, keyboardBounds, customVideoView, nextX, cursorY.floatValue)
                }
                return true
            }
            if (keyEvent.key == Key.DirectionRight) {
                val nextX = (cursorX.floatValue + stepSizePx).coerceAtMost(screenWidthPx.floatValue - 10f)
                cursorX.floatValue = nextX
                if (isOkPressed.value) {
                    onDragMove(webViewInstance, customVideoView, dragStartDownTime, isDragging, cursorState, nextX, cursorY.floatValue)
                } else {
                    // With a width of 1920, nextX at or above 1632 scrolls right by 50. The x
                    // limit is the width minus 10, 1910.
                    if (nextX >= screenWidthPx.floatValue * 0.85f && customVideoView.value == null) executeAdvancedScroll(webViewInstance, customVideoView, context, nextX, cursorY.floatValue, 50, 0)
                    evaluateCursorElement(webViewInstance, context, isDragging, cursorState, showZoomControls, zoomInBounds, zoomOutBounds, scrollUpBounds, scrollDownBounds, keyboardBounds, customVideoView, nextX, cursorY.floatValue)
                }
                return true
            }
            if (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter) {
                // onOkKeyDown is called only when isOkPressed is false. Otherwise the event is
                // treated as OK still being held.
                if (!isOkPressed.value) {
                    onOkKeyDown(
                        webViewInstance, dragStartDownTime, isOkPressed, isDragging,
                        showZoomControls, zoomInBounds, zoomOutBounds, scrollUpBounds, scrollDownBounds, keyboardBounds, customVideoView, cursorX.floatValue, cursorY.floatValue
                    )
                } else {
                    // While OK is held, a KeyDown with repeatCount 2 or more shows the zoom
                    // controls and stamps the trigger time. Every further repeat stamps it again.
                    if (nativeEvent.repeatCount >= 2) {
                        showZoomControls.value = true
                        zoomControlsTriggerTime.longValue = System.currentTimeMillis()
                    }
                }
                return true
            }
            if (keyEvent.key == Key.PageUp || keyEvent.key == Key.ChannelUp || keyEvent.key == Key.MediaRewind) {
                // Page, channel and rewind keys scroll a larger 350 px step at the cursor
                // position. During fullscreen video the key is still consumed but nothing scrolls.
                if (customVideoView.value == null) executeAdvancedScroll(webViewInstance, customVideoView, context, cursorX.floatValue, cursorY.floatValue, 0, -350)
                return true
            }
            if (keyEvent.key == Key.PageDown || keyEvent.key == Key.ChannelDown || keyEvent.key == Key.MediaFastForward) {
                if (customVideoView.value == null) executeAdvancedScroll(webViewInstance, customVideoView, context, cursorX.floatValue, cursorY.floatValue, 0, 350)
                return true
            }
            if (keyEvent.key == Key.Menu) {
                // Menu flips the zoom controls. The trigger time is stamped only when they become
                // visible.
                showZoomControls.value = !showZoomControls.value
                if (showZoomControls.value) {
                    zoomControlsTriggerTime.longValue = System.currentTimeMillis()
                }
                return true
            }
        }
        // Reached by unhandled keys and by releases other than OK and Back, such as direction
        // KeyUps, so those events pass on to other handlers.
        return false
    }
}
