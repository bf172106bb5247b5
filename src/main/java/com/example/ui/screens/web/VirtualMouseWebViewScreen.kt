/*
 * Turns the remote into a mouse over a web page. The screen composable owns every piece of state
 * as remembered holders and passes them to the key handler and to the helpers below; the helpers
 * read and write those same holders, and the composable redraws from them. OK-down puts a touch
 * down at the cursor, onDragMove moves that touch, and OK-up ends it or fires the overlay button
 * under the cursor. Throughout, a dragStartDownTime of 0 means no touch is in progress. Touches
 * and scripts go to the fullscreen video view while it is shown, otherwise to the WebView.
 * exitFullScreen and handleSingleStepBack undo fullscreen, keyboard and overlay in that order.
 */
package com.example.ui.screens.web

import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.SpaceBar
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.web.AdBlockEngine
import com.example.ui.common.CarbonBlack
import com.example.ui.common.DarkBackground
import com.example.ui.common.GoldBorder
import com.example.ui.common.GoldPrimary
import com.example.ui.common.TvKeyboardLanguage
import com.example.ui.common.tvClickable
import com.example.ui.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** How far one D-pad press moves the cursor. */
private val CURSOR_STEP = 30.dp

/** The cursor and the zoom controls hide after this long without a key. */
private const val IDLE_HIDE_MS = 5000L

/**
 * A web page driven by the remote: a cursor the D-pad moves over an android.webkit.WebView, OK
 * clicking (or dragging) where it points, the overlay buttons (Menu or a held OK), a virtual
 * keyboard typing into the page's focused field, fullscreen video through the page's custom view,
 * and ad requests answered empty. A blank url opens the mode's default page.
 */
@Composable
fun VirtualMouseWebViewScreen(
    viewModel: MainViewModel,
    mode: WebMode,
    url: String,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val language by viewModel.language.collectAsStateWithLifecycle()
    // The video key listener is set up once inside remember, so it reads onBack through this
    // holder and always calls the latest callback.
    val currentOnBack by rememberUpdatedState(onBack)
    val focusRequester = remember { FocusRequester() }
    // One D-pad step in pixels, worked out again from the density on each composition.
    val stepSizePx = with(LocalDensity.current) { CURSOR_STEP.toPx() }
    // The leanback feature marks a TV. Only there does a click into a page field open the virtual
    // keyboard by itself.
    val isTelevision = remember { context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) }

    // Cursor position in pixels inside the screen Box, in the same space as the overlay bounds; 0
    // means the cursor has not been placed yet.
    val cursorX = remember { mutableFloatStateOf(0f) }
    val cursorY = remember { mutableFloatStateOf(0f) }
    val screenWidthPx = remember { mutableFloatStateOf(0f) }
    val screenHeightPx = remember { mutableFloatStateOf(0f) }
    val isCursorVisible = remember { mutableStateOf(true) }
    // Each new value restarts the hide timer in the effect keyed on it below.
    val lastUserActivityTime = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val showZoomControls = remember { mutableStateOf(false) }
    // Bumped when an overlay button acts, which restarts the overlay's own hide countdown.
    val zoomControlsTriggerTime = remember { mutableLongStateOf(0L) }
    // Overlay button bounds, set in the screen Box's coordinates on layout and null until then.
    // They keep their last value while the overlay is hidden, and every check in this file also
    // requires showZoomControls.
    val zoomInBounds = remember { mutableStateOf<Rect?>(null) }
    val zoomOutBounds = remember { mutableStateOf<Rect?>(null) }
    val scrollUpBounds = remember { mutableStateOf<Rect?>(null) }
    val scrollDownBounds = remember { mutableStateOf<Rect?>(null) }
    val keyboardBounds = remember { mutableStateOf<Rect?>(null) }
    val isClickAnimating = remember { mutableStateOf(false) }
    val isOkPressed = remember { mutableStateOf(false) }
    val isDragging = remember { mutableStateOf(false) }
    val cursorState = remember { mutableStateOf(CursorState.DEFAULT) }
    // Down time of the touch in progress, shared by its DOWN, MOVE and UP events. 0 means there is
    // no touch, which also marks an OK press that landed on an overlay button.
    val dragStartDownTime = remember { mutableLongStateOf(0L) }
    val isVirtualKeyboardVisible = remember { mutableStateOf(false) }
    val webKeyboardText = remember { mutableStateOf("") }
    // The Back hold timer, kept so that the key-up can cancel it before it fires.
    val backLongPressJob = remember { mutableStateOf<Job?>(null) }
    val isBackLongPressed = remember { mutableStateOf(false) }
    // A non-null value means the page is in fullscreen video; the callback beside it is how the
    // page is told to leave.
    val customVideoView = remember { mutableStateOf<View?>(null) }
    val customVideoCallback = remember { mutableStateOf<WebChromeClient.CustomViewCallback?>(null) }
    // Needed to turn each overlay button's position into the screen Box's coordinates.
    var screenCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }

    // Built once and kept across recompositions. Keeping it unfocusable leaves focus with the
    // screen Box, which reads the remote's keys.
    val webViewInstance = remember {
        WebView(context).apply {
            // Keys stay with the screen's cursor: the page never takes the remote's focus.
            isFocusable = false
            isFocusableInTouchMode = false
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Lets page media start without a user gesture.
            settings.mediaPlaybackRequiresUserGesture = false
            // Zoom is enabled, but the WebView's own zoom buttons stay hidden; the overlay
            // provides zoomIn and zoomOut instead.
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            webViewClient = object : WebViewClient() {
                // Requests the engine flags get an empty response; all others load normally.
                override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                    if (AdBlockEngine.isAdRequest(request)) AdBlockEngine.createEmptyResourceResponse()
                    else super.shouldInterceptRequest(view, request)

                // Returning true cancels the navigation the engine marks as a blocked redirect;
                // false lets it load.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                    AdBlockEngine.shouldBlockRedirect(request.url?.toString())

                override fun onPageFinished(view: WebView, url: String?) {
                    // Run after each page finishes loading, so every newly loaded page gets the
                    // script again.
                    view.evaluateJavascript(AdBlockEngine.AD_BLOCK_JS_INJECTION, null)
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                    // Only one fullscreen view at a time: a second request is refused at once by
                    // reporting its view as hidden.
                    if (customVideoView.value != null) {
                        callback.onCustomViewHidden()
                        return
                    }
                    customVideoView.value = view
                    customVideoCallback.value = callback
                    // While the video view holds the focus: a short Back leaves fullscreen, a held one the screen.
                    view.setOnKeyListener { _, keyCode, event ->
                        if (keyCode != KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
                        // repeatCount 0 means only the first down of a held key starts the timer;
                        // key repeats start none.
                        if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                            backLongPressJob.value = scope.launch { virtualMouseWebViewBackLongPress(currentOnBack, isBackLongPressed) }
                        } else if (event.action == KeyEvent.ACTION_UP) {
                            backLongPressJob.value?.cancel()
                            backLongPressJob.value = null
                            // If the hold already fired, onBack has run, so the key-up only clears
                            // the flag.
                            if (isBackLongPressed.value) isBackLongPressed.value = false
                            else exitFullScreen(this@apply, focusRequester, customVideoView, customVideoCallback, context)
                        }
                        // Every Back event is consumed here, so the video view passes none of them
                        // on.
                        true
                    }
                }

                override fun onHideCustomView() {
                    // An exit started by the page takes the same path, so the state is cleared and
                    // the cursor gets focus back.
                    exitFullScreen(this@apply, focusRequester, customVideoView, customVideoCallback, context)
                }
            }
        }
    }

    // A blank url (empty or only whitespace) falls back to the mode's default page.
    val targetUrl = url.ifBlank { mode.defaultUrl }
    // Keyed on the target, so the page reloads only when the url changes, not on every
    // recomposition.
    LaunchedEffect(targetUrl) { webViewInstance.loadUrl(targetUrl) }
    DisposableEffect(webViewInstance) {
        VirtualMouseWebViewOnDispose(webViewInstance, customVideoView, focusRequester, customVideoCallback, context)
    }
    LaunchedEffect(isVirtualKeyboardVisible.value) {
        // Also runs on first composition, when the keyboard is hidden, so the screen Box takes
        // focus from the start. Each time the keyboard closes, focus and key events return to the
        // key handler.
        if (!isVirtualKeyboardVisible.value) focusRequester.requestFocus()
    }
    LaunchedEffect(lastUserActivityTime.longValue) {
        // Any newer activity time cancels this effect and starts it again, so the cursor hides 5 s
        // after the last recorded activity.
        delay(IDLE_HIDE_MS)
        isCursorVisible.value = false
    }
    // Keyed on both values, so a new trigger time restarts the 5 s countdown while the overlay
    // shows; nothing runs while it is hidden.
    LaunchedEffect(showZoomControls.value, zoomControlsTriggerTime.longValue) {
        if (showZoomControls.value) {
            delay(IDLE_HIDE_MS)
            showZoomControls.value = false
        }
    }

    val keyHandler = VirtualMouseWebViewScreenKeyHandler(
        currentOnBack, scope, stepSizePx, isVirtualKeyboardVisible, backLongPressJob, isBackLongPressed,
        lastUserActivityTime, isCursorVisible, cursorX, cursorY, webViewInstance, isTelevision, showZoomControls,
        zoomInBounds, zoomOutBounds, scrollUpBounds, scrollDownBounds, keyboardBounds, zoomControlsTriggerTime,
        customVideoView, context, isClickAnimating, isOkPressed, isDragging, cursorState, dragStartDownTime,
        webKeyboardText, focusRequester, customVideoCallback, screenHeightPx, screenWidthPx
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DarkBackground)
            .onSizeChanged {
                screenWidthPx.floatValue = it.width.toFloat()
                screenHeightPx.floatValue = it.height.toFloat()
                // The cursor starts in the middle of the page.
                if (cursorX.floatValue == 0f) {
                    cursorX.floatValue = it.width / 2f
                    cursorY.floatValue = it.height / 2f
                }
            }
            .onGloballyPositioned { screenCoordinates = it }
            .onKeyEvent(keyHandler)
            .focusRequester(focusRequester)
            .focusable()
    ) {
        AndroidView(factory = { webViewInstance }, modifier = Modifier.fillMaxSize())
        // The video view is drawn above the page. key(video) builds a new AndroidView for each new
        // view object, because a factory runs only once per instance.
        customVideoView.value?.let { video ->
            key(video) { AndroidView(factory = { video }, modifier = Modifier.fillMaxSize().background(Color.Black)) }
        }

        if (showZoomControls.value) {
            // This list sets the overlay's top-to-bottom order, and each entry pairs an icon with
            // the bounds holder filled on layout.
            val buttons = listOf(
                Triple(OverlayAction.ZOOM_IN, Icons.Filled.ZoomIn, zoomInBounds),
                Triple(OverlayAction.ZOOM_OUT, Icons.Filled.ZoomOut, zoomOutBounds),
                Triple(OverlayAction.SCROLL_UP, Icons.Filled.KeyboardArrowUp, scrollUpBounds),
                Triple(OverlayAction.SCROLL_DOWN, Icons.Filled.KeyboardArrowDown, scrollDownBounds),
                Triple(OverlayAction.KEYBOARD, Icons.Filled.Keyboard, keyboardBounds)
            )
            Column(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(24.dp)
                    .background(CarbonBlack.copy(alpha = 0.88f), RoundedCornerShape(16.dp))
                    .border(1.dp, GoldBorder.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
                    .padding(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    text = if (language == "ar") mode.titleAr else mode.titleEn,
                    color = GoldPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold
                )
                buttons.forEach { (_, icon, bounds) ->
                    // The cursor is the remote's pointer here: the button under it gets the gold border.
                    val underCursor = bounds.value?.contains(Offset(cursorX.floatValue, cursorY.floatValue)) == true
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .onGloballyPositioned { c -> bounds.value = screenCoordinates?.localBoundingBoxOf(c) }
                            .background(if (underCursor) GoldPrimary.copy(alpha = 0.25f) else Color(0xFF1C1C1E), RoundedCornerShape(12.dp))
                            .border(BorderStroke(if (underCursor) 2.5.dp else 1.dp, if (underCursor) GoldPrimary else GoldBorder.copy(alpha = 0.5f)), RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(30.dp))
                    }
                }
            }
        }

        // The keyboard replaces the cursor; the cursor draws only when the keyboard is hidden and
        // the idle timer has not hidden it.
        if (isVirtualKeyboardVisible.value) {
            WebVirtualKeyboard(
                webView = webViewInstance,
                webKeyboardText = webKeyboardText,
                onClose = { isVirtualKeyboardVisible.value = false },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        } else if (isCursorVisible.value) {
            VirtualCursor(cursorX.floatValue, cursorY.floatValue, cursorState.value, isClickAnimating.value)
        }
    }
}

/** The pointer: an arrow, a gold dot over links, a text bar over fields, a filled dot while dragging. */
@Composable
private fun VirtualCursor(x: Float, y: Float, state: CursorState, clicking: Boolean) {
    Canvas(modifier = Modifier.fillMaxSize()) {
        // All shapes scale with r, 12 dp in pixels. The click halo is 1.8 r, and the link dot 0.75
        // r.
        val r = 12.dp.toPx()
        val center = Offset(x, y)
        if (clicking) drawCircle(GoldPrimary.copy(alpha = 0.45f), r * 1.8f, center)
        when (state) {
            CursorState.TEXT -> drawLine(Color.White, Offset(x, y - r), Offset(x, y + r), 3.dp.toPx())
            CursorState.POINTER -> {
                drawCircle(GoldPrimary, r * 0.75f, center)
                drawCircle(Color.Black, r * 0.75f, center, style = Stroke(2.dp.toPx()))
            }
            CursorState.GRAB -> drawCircle(GoldPrimary, r, center)
            CursorState.DEFAULT -> {
                // One unit is r/10, so the arrow is 16 by 26 units (1.6 r by 2.6 r). Its tip sits
                // at (x, y), so the tip is the hotspot, while the other shapes are centred on the
                // point.
                val u = r / 10f
                val arrow = Path().apply {
                    moveTo(x, y); lineTo(x, y + 22 * u); lineTo(x + 6 * u, y + 17 * u); lineTo(x + 10 * u, y + 26 * u)
                    lineTo(x + 13 * u, y + 25 * u); lineTo(x + 9 * u, y + 16 * u); lineTo(x + 16 * u, y + 16 * u); close()
                }
                drawPath(arrow, Color.White)
                // The outline is drawn over the fill so the arrow shows on both light and dark
                // pages.
                drawPath(arrow, Color.Black, style = Stroke(1.5.dp.toPx()))
            }
        }
    }
}

/**
 * The on-screen keyboard (French or Arabic letters): each key sets the page's focused field to the
 * whole text and fires its input event; the check key submits the field's form and closes.
 */
@Composable
private fun WebVirtualKeyboard(
    webView: WebView,
    webKeyboardText: MutableState<String>,
    onClose: () -> Unit,
    modifier: Modifier
) {
    // Starts in French each time the keyboard opens.
    var keyboardLanguage by remember { mutableStateOf(TvKeyboardLanguage.FR) }
    val firstKey = remember { FocusRequester() }
    // Focuses the first digit key on open, so the D-pad moves across the keys straight away.
    LaunchedEffect(Unit) { firstKey.requestFocus() }
    // Keeps a mirror of the whole text and writes it all into the page's focused element each
    // time. JSONObject.quote makes the text a JavaScript string literal, so quotes or backslashes
    // cannot break the script. Inputs get value, and editable elements get textContent. The
    // bubbling input event lets the page's listeners see the change. With no active element,
    // nothing happens in the page.
    fun type(text: String) {
        webKeyboardText.value = text
        webView.evaluateJavascript(
            "(function(e,t){if(!e)return;if('value' in e)e.value=t;else if(e.isContentEditable)e.textContent=t;" +
                "e.dispatchEvent(new Event('input',{bubbles:true}));})(document.activeElement,${JSONObject.quote(text)})",
            null
        )
    }
    // Each string is one row, and every character becomes one key. The Latin layout uses AZERTY
    // order with a final row of symbols.
    val rows = if (keyboardLanguage == TvKeyboardLanguage.AR) {
        listOf("1234567890", "ضصثقفغعهخحج", "شسيبلاتنمكط", "ئءؤرىةوزظد")
    } else {
        listOf("1234567890", "azertyuiop", "qsdfghjklm", "wxcvbn@.-_")
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(CarbonBlack.copy(alpha = 0.95f))
            .border(1.dp, GoldBorder.copy(alpha = 0.5f))
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Shows the mirror with a trailing bar as a caret; the page field itself is not read back.
        Text(
            text = webKeyboardText.value + "|",
            color = Color.White, fontSize = 20.sp,
            modifier = Modifier.padding(bottom = 8.dp).background(Color(0xFF1C1C1E), RoundedCornerShape(8.dp)).padding(horizontal = 16.dp, vertical = 6.dp)
        )
        rows.forEachIndexed { rowIndex, row ->
            Row {
                row.forEachIndexed { i, ch ->
                    KeyboardKey(ch.toString(), modifier = if (rowIndex == 0 && i == 0) Modifier.focusRequester(firstKey) else Modifier) {
                        type(webKeyboardText.value + ch)
                    }
                }
            }
        }
        Row {
            // Picks the first TvKeyboardLanguage entry that differs from the current one, and its
            // label names the key.
            val other = TvKeyboardLanguage.entries.first { it != keyboardLanguage }
            KeyboardKey(other.label, wide = true) { keyboardLanguage = other }
            KeyboardKey(null, Icons.Filled.SpaceBar, wide = true) { type(webKeyboardText.value + " ") }
            // dropLast(1) leaves an empty text empty.
            KeyboardKey(null, Icons.AutoMirrored.Filled.Backspace, wide = true) { type(webKeyboardText.value.dropLast(1)) }
            KeyboardKey(null, Icons.Filled.Check, wide = true) {
                // Acts only when the focused element belongs to a form. requestSubmit is used
                // where it exists, and submit() is the fallback. The keyboard closes either way.
                webView.evaluateJavascript(
                    "(function(f){if(f)f.requestSubmit?f.requestSubmit():f.submit();})(document.activeElement&&document.activeElement.form)",
                    null
                )
                onClose()
            }
        }
    }
}

@Composable
private fun KeyboardKey(
    label: String?,
    icon: ImageVector? = null,
    wide: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Passed to tvClickable. Collecting its focus interactions is what lets the focused key change
    // colour.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier = modifier
            .padding(3.dp)
            .size(width = if (wide) 96.dp else 48.dp, height = 42.dp)
            .background(if (isFocused) GoldPrimary else Color(0xFF1C1C1E), shape)
            .border(BorderStroke(if (isFocused) 2.5.dp else 1.dp, if (isFocused) Color.White else GoldBorder.copy(alpha = 0.4f)), shape)
            .tvClickable(interactionSource = interactionSource, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        val color = if (isFocused) Color.Black else Color.White
        // An icon wins over the label, and a null label draws as empty text.
        if (icon != null) Icon(icon, contentDescription = null, tint = color)
        else Text(label.orEmpty(), color = color, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/** The overlay button whose bounds hold (x, y), if any. */
private fun overlayActionAt(
    x: Float, y: Float, zoomInBounds: MutableState<Rect?>, zoomOutBounds: MutableState<Rect?>,
    scrollUpBounds: MutableState<Rect?>, scrollDownBounds: MutableState<Rect?>, keyboardBounds: MutableState<Rect?>
): OverlayAction? = listOf(
    OverlayAction.ZOOM_IN to zoomInBounds, OverlayAction.ZOOM_OUT to zoomOutBounds, OverlayAction.SCROLL_UP to scrollUpBounds,
    OverlayAction.SCROLL_DOWN to scrollDownBounds, OverlayAction.KEYBOARD to keyboardBounds
).firstOrNull { it.second.value?.contains(Offset(x, y)) == true }?.first

/** One touch event at (x, y) on the fullscreen video view when shown, else on the page. */
private fun dispatchTouch(webView: WebView?, customVideoView: MutableState<View?>, downTime: Long, action: Int, x: Float, y: Float) {
    // The fullscreen video view takes precedence over the page; with neither there, no event is
    // sent.
    val target = customVideoView.value ?: webView ?: return
    // All events of one gesture share the down time, which links DOWN, MOVE and UP into one touch.
    // The event time is taken now from the uptime clock.
    val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
    // Marked as a touchscreen event, so the target treats it as a finger touch.
    event.source = InputDevice.SOURCE_TOUCHSCREEN
    target.dispatchTouchEvent(event)
    // Recycled after dispatch, so the event must not be held past this call.
    event.recycle()
}

/** OK pressed: a touch goes down at the cursor, unless the cursor is on an overlay button (that acts on release). */
internal fun onOkKeyDown(
    webViewInstance: WebView?,
    dragStartDownTime: MutableLongState,
    isOkPressed: MutableState<Boolean>,
    isDragging: MutableState<Boolean>,
    showZoomControls: MutableState<Boolean>,
    zoomInBounds: MutableState<Rect?>,
    zoomOutBounds: MutableState<Rect?>,
    scrollUpBounds: MutableState<Rect?>,
    scrollDownBounds: MutableState<Rect?>,
    keyboardBounds: MutableState<Rect?>,
    customVideoView: MutableState<View?>,
    x: Float,
    y: Float
) {
    isOkPressed.value = true
    isDragging.value = false
    // On an overlay button no touch goes down. The 0 down time tells the key-up to run the button
    // instead.
    if (showZoomControls.value && overlayActionAt(x, y, zoomInBounds, zoomOutBounds, scrollUpBounds, scrollDownBounds, keyboardBounds) != null) {
        dragStartDownTime.longValue = 0L
        return
    }
    // uptimeMillis is the clock that MotionEvent times use.
    dragStartDownTime.longValue = SystemClock.uptimeMillis()
    dispatchTouch(webViewInstance, customVideoView, dragStartDownTime.longValue, MotionEvent.ACTION_DOWN, x, y)
}

/**
 * OK released: the overlay button under the cursor acts, or the touch ends there (a click, or the
 * end of a drag). On a TV a click into a text field opens the virtual keyboard with its text.
 */
internal fun onOkKeyUp(
    scope: CoroutineScope,
    webViewInstance: WebView?,
    isTelevision: Boolean,
    showZoomControls: MutableState<Boolean>,
    zoomInBounds: MutableState<Rect?>,
    zoomOutBounds: MutableState<Rect?>,
    scrollUpBounds: MutableState<Rect?>,
    scrollDownBounds: MutableState<Rect?>,
    keyboardBounds: MutableState<Rect?>,
    zoomControlsTriggerTime: MutableLongState,
    lastUserActivityTime: MutableLongState,
    cursorX: MutableFloatState,
    cursorY: MutableFloatState,
    customVideoView: MutableState<View?>,
    context: Context,
    isVirtualKeyboardVisible: MutableState<Boolean>,
    isClickAnimating: MutableState<Boolean>,
    isOkPressed: MutableState<Boolean>,
    isDragging: MutableState<Boolean>,
    cursorState: MutableState<CursorState>,
    dragStartDownTime: MutableLongState,
    webKeyboardText: MutableState<String>,
    x: Float,
    y: Float
) {
    isOkPressed.value = false
    // 0 here means the press began on an overlay button, or no touch was started.
    if (dragStartDownTime.longValue == 0L) {
        // The check is made again at the release point, so a cursor that moved off the button does
        // nothing.
        val action = if (showZoomControls.value) overlayActionAt(x, y, zoomInBounds, zoomOutBounds, scrollUpBounds, scrollDownBounds, keyboardBounds) else null
        // Acting restarts the overlay's hide countdown.
        if (action != null) zoomControlsTriggerTime.longValue = System.currentTimeMillis()
        when (action) {
            OverlayAction.ZOOM_IN -> webViewInstance?.zoomIn()
            OverlayAction.ZOOM_OUT -> webViewInstance?.zoomOut()
            // Scrolls by 350 CSS pixels. The target is whatever page element lies beneath the
            // button at the cursor point, since the overlay is not part of the page.
            OverlayAction.SCROLL_UP -> executeAdvancedScroll(webViewInstance, customVideoView, context, x, y, 0, -350)
            OverlayAction.SCROLL_DOWN -> executeAdvancedScroll(webViewInstance, customVideoView, context, x, y, 0, 350)
            OverlayAction.KEYBOARD -> {
                // Opened from the overlay, the keyboard starts with empty text.
                webKeyboardText.value = ""
                isVirtualKeyboardVisible.value = true
            }
            null -> {}
        }
        return
    }
    // Uses the same down time as the DOWN, which ends the same gesture.
    dispatchTouch(webViewInstance, customVideoView, dragStartDownTime.longValue, MotionEvent.ACTION_UP, x, y)
    dragStartDownTime.longValue = 0L
    isDragging.value = false
    cursorState.value = CursorState.DEFAULT
    // The halo shows for 150 ms after each page click.
    isClickAnimating.value = true
    scope.launch {
        delay(150)
        isClickAnimating.value = false
        // The check runs after the delay, when the page has handled the click. It applies only on
        // a TV and outside fullscreen.
        if (isTelevision && customVideoView.value == null) {
            webViewInstance?.evaluateJavascript(
                "(function(e){return e&&(e.isContentEditable||/^(INPUT|TEXTAREA)$/.test(e.tagName))?(e.value||e.textContent||''):null;})(document.activeElement)"
            ) { result ->
                if (result != null && result != "null") {
                    // evaluateJavascript returns the script's result as JSON: a string arrives
                    // quoted, and a null arrives as "null". Wrapping it in brackets parses one
                    // string literal, so "ab\"c" becomes ab"c.
                    webKeyboardText.value = JSONArray("[$result]").optString(0)
                    isVirtualKeyboardVisible.value = true
                }
            }
        }
    }
}

/** OK held while the cursor moves: the touch moves with it (the page scrolls or drags). */
internal fun onDragMove(
    webViewInstance: WebView?,
    customVideoView: MutableState<View?>,
    dragStartDownTime: MutableLongState,
    isDragging: MutableState<Boolean>,
    cursorState: MutableState<CursorState>,
    x: Float,
    y: Float
) {
    // A press that started on an overlay button has no touch, so moving the cursor does not start
    // one.
    if (dragStartDownTime.longValue == 0L) return
    isDragging.value = true
    cursorState.value = CursorState.GRAB
    dispatchTouch(webViewInstance, customVideoView, dragStartDownTime.longValue, MotionEvent.ACTION_MOVE, x, y)
}

/**
 * Scrolls by (dx, dy) CSS pixels the innermost scrollable element under the cursor (a list or panel
 * of the page), or the window when none can. Nothing scrolls under the fullscreen video.
 */
internal fun executeAdvancedScroll(
    webView: WebView?,
    customVideoView: MutableState<View?>,
    context: Context,
    x: Float,
    y: Float,
    dx: Int,
    dy: Int
) {
    if (webView == null || customVideoView.value != null) return
    // Cursor pixels are divided by the density to get the page's CSS coordinates; at density 2.0,
    // the cursor at (800, 400) becomes (400, 200). dx and dy are passed as they are.
    val density = context.resources.displayMetrics.density
    // Climbs from the element under the point toward the body and scrolls the first element that
    // overflows on a requested axis with overflow auto or scroll. A zero dx or dy skips that axis.
    // If no element qualifies, the window scrolls.
    webView.evaluateJavascript(
        "(function(x,y,dx,dy){var e=document.elementFromPoint(x,y);while(e&&e!==document.body&&e!==document.documentElement){" +
            "var s=getComputedStyle(e);if((dy&&e.scrollHeight>e.clientHeight&&/(auto|scroll)/.test(s.overflowY))||" +
            "(dx&&e.scrollWidth>e.clientWidth&&/(auto|scroll)/.test(s.overflowX))){e.scrollBy(dx,dy);return;}e=e.parentElement;}" +
            "window.scrollBy(dx,dy);})(${x / density},${y / density},$dx,$dy)",
        null
    )
}

/** Sets the cursor's shape from what it is over: an overlay button, or the page element (asked through JavaScript). */
internal fun evaluateCursorElement(
    webView: WebView?,
    context: Context,
    isDragging: MutableState<Boolean>,
    cursorState: MutableState<CursorState>,
    showZoomControls: MutableState<Boolean>,
    zoomInBounds: MutableState<Rect?>,
    zoomOutBounds: MutableState<Rect?>,
    scrollUpBounds: MutableState<Rect?>,
    scrollDownBounds: MutableState<Rect?>,
    keyboardBounds: MutableState<Rect?>,
    customVideoView: MutableState<View?>,
    x: Float,
    y: Float
) {
    // Checks run in order. A drag always shows the grab dot, and an overlay button beats the page
    // beneath it. Outside those cases the page element decides, except in fullscreen or with no
    // page.
    when {
        isDragging.value -> cursorState.value = CursorState.GRAB
        showZoomControls.value && overlayActionAt(x, y, zoomInBounds, zoomOutBounds, scrollUpBounds, scrollDownBounds, keyboardBounds) != null ->
            cursorState.value = CursorState.POINTER
        webView == null || customVideoView.value != null -> cursorState.value = CursorState.DEFAULT
        else -> {
            val density = context.resources.displayMetrics.density
            // A field or editable element gives TEXT. A link, a button, a click handler or a
            // pointer cursor gives POINTER. Anything else, including no element, gives DEFAULT.
            webView.evaluateJavascript(
                "(function(e){if(!e)return 'DEFAULT';if(e.isContentEditable||/^(INPUT|TEXTAREA)$/.test(e.tagName))return 'TEXT';" +
                    "return e.closest('a,button,[onclick],[role=button]')||getComputedStyle(e).cursor==='pointer'?'POINTER':'DEFAULT';})" +
                    "(document.elementFromPoint(${x / density},${y / density}))"
            ) { result -> cursorState.value = CursorState.entries.firstOrNull { "\"${it.name}\"" == result } ?: CursorState.DEFAULT }
        }
    }
}

/**
 * A short Back takes one step: out of fullscreen video, the keyboard or the overlay first, then
 * back in the page's history, and off the screen through onBack when there is none.
 */
internal fun handleSingleStepBack(
    webView: WebView?,
    onBack: () -> Unit,
    keyboardVisible: MutableState<Boolean>,
    showZoomControls: MutableState<Boolean>,
    customVideoView: MutableState<View?>,
    focusRequester: FocusRequester,
    customVideoCallback: MutableState<WebChromeClient.CustomViewCallback?>,
    context: Context
) {
    // Each Back undoes only the topmost layer: fullscreen first, then the keyboard, then the
    // overlay, then page history. onBack runs only when there is none of these left.
    when {
        customVideoView.value != null -> exitFullScreen(webView, focusRequester, customVideoView, customVideoCallback, context)
        keyboardVisible.value -> keyboardVisible.value = false
        showZoomControls.value -> showZoomControls.value = false
        webView?.canGoBack() == true -> webView.goBack()
        else -> onBack()
    }
}

/** Leaves fullscreen video: the page is told its custom view is gone and the cursor gets the keys back. */
internal fun exitFullScreen(
    webView: WebView?,
    focusRequester: FocusRequester,
    customVideoView: MutableState<View?>,
    customVideoCallback: MutableState<WebChromeClient.CustomViewCallback?>,
    context: Context
) {
    // The callback is taken before the holders are cleared. If the page's exit calls back into
    // this function, that call finds no callback and does not notify the page twice.
    val callback = customVideoCallback.value
    customVideoView.value = null
    customVideoCallback.value = null
    callback?.onCustomViewHidden()
    // On dispose the screen's focus target may already be gone.
    try {
        focusRequester.requestFocus()
    } catch (_: IllegalStateException) {}
}
