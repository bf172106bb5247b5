/*
 * Hosts VirtualMouseWebViewScreen in CINEMA mode on a logged-in view model and drives it with key
 * events, reading results from Robolectric's WebView shadow: the last loaded URL, the last
 * evaluated script, goBack calls and the installed WebViewClient. Every hosted activity is
 * recorded so the After step can clear it. The tests cover the URL taken from the web_cinema
 * Firestore document or the mode's default, the cursor's step and touches, the overlay keyboard,
 * Back walking page history before leaving, and which requests the ad blocker empties, passes or
 * refuses.
 */
package com.example.ui.screens.web

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.AppSession
import com.example.ComposeTestSupport.click
import com.example.ComposeTestSupport.hasText
import com.example.ComposeTestSupport.host
import com.example.ComposeTestSupport.idle
import com.example.ComposeTestSupport.key
import com.example.ComposeTestSupport.screenshot
import com.example.data.web.AdBlockEngine
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The web sections' screen: the page it loads, the cursor and its clicks, Back, the ad blocker. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VirtualMouseWebViewScreenTest {
    @get:Rule val session = AppSession()
    /**
     * Lazy, so the login runs inside the test after the AppSession rule has been applied, not
     * while the test instance is built.
     */
    private val viewModel by lazy { session.loggedIn() }

    private val hosted = mutableListOf<ComponentActivity>()

    // Ends the screens (their timers with them) and runs what is left posted: a Compose dispatch
    // dropped between tests would stall the next test's effects.
    @After
    fun endScreens() {
        hosted.forEach { it.setContent {} }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first over the decor view's tree, taking the first WebView in child order; the !!
     * fails the test when the screen shows none.
     */
    private fun webView(activity: Activity): WebView {
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)!!
    }

    /**
     * Every activity goes into hosted so endScreens can clear it after the test.
     */
    private fun screen(onBack: () -> Unit = {}, url: String = "") =
        host { VirtualMouseWebViewScreen(viewModel, WebMode.CINEMA, url, onBack) }.also { hosted += it }

    @Test
    fun webCinemaLoadsItsFirestoreUrlElseTheDefault() {
        val cinema = FirebaseFirestore.getInstance().collection("web_sections").document("web_cinema")
        // set notifies the collection's listeners, so the view model's webSections should gain
        // WEB_CINEMA. The finally block writes an empty document so that no later check sees this
        // URL.
        cinema.set(mapOf("url" to "https://cinema.example/films"))
        try {
            session.waitUntil { viewModel.webSections.value.containsKey("WEB_CINEMA") }
            val activity = screen(url = viewModel.getWebSectionUrl("WEB_CINEMA", WebMode.CINEMA.defaultUrl))
            assertEquals("https://cinema.example/films", shadowOf(webView(activity)).lastLoadedUrl)
        } finally {
            cinema.set(emptyMap())
        }
        // Once the emptied document drops the key, an empty fallback is passed, and the page
        // loaded must still be the mode's defaultUrl.
        session.waitUntil { !viewModel.webSections.value.containsKey("WEB_CINEMA") }
        val activity = screen(url = viewModel.getWebSectionUrl("WEB_CINEMA", ""))
        assertEquals(WebMode.CINEMA.defaultUrl, shadowOf(webView(activity)).lastLoadedUrl)
    }

    @Test
    fun dpadRightMovesTheCursorByTheStepAndOkTouchesThePageThere() {
        val activity = screen()
        val touches = mutableListOf<Triple<Int, Float, Float>>()
        // The listener consumes every touch and records its action and position, so the cursor's
        // clicks are seen without a page.
        webView(activity).setOnTouchListener { _, e -> touches += Triple(e.action, e.x, e.y); true }
        // The first click lands at the cursor's start. After one DPAD_RIGHT the second lands 30 dp
        // to the right on the same row: at density 2.0 that is 60 px, checked to within half a
        // pixel.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), touches.map { it.first })
        assertEquals(30 * activity.resources.displayMetrics.density, touches[2].second - touches[0].second, 0.5f)
        assertEquals(touches[0].third, touches[2].third)

        key(activity, KeyEvent.KEYCODE_MENU) // the overlay buttons
        screenshot(activity, "web_cinema")
    }

    @Test
    fun theOverlaysKeyboardButtonOpensAKeyboardTypingIntoThePagesField() {
        var left = 0
        val activity = screen(onBack = { left++ })
        key(activity, KeyEvent.KEYCODE_MENU)
        repeat(13) { key(activity, KeyEvent.KEYCODE_DPAD_RIGHT) } // onto the keyboard button
        repeat(5) { key(activity, KeyEvent.KEYCODE_DPAD_DOWN) }
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        click(activity, "z")
        assertTrue(hasText(activity, "z|"))
        // The keyboard's own field shows z followed by a | cursor, and the evaluated script ends
        // with a call on the focused element and the typed text in quotes.
        assertTrue(shadowOf(webView(activity)).lastEvaluatedJavascript.endsWith("(document.activeElement,\"z\")"))
        holdBack(activity)
        assertEquals(1, left)
    }

    @Test
    fun backStepsThroughThePageHistoryThenCallsOnBack() {
        var left = 0
        val activity = screen(onBack = { left++ })
        val shadow = shadowOf(webView(activity))
        shadow.setCanGoBack(true)
        key(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(1 to 0, shadow.goBackInvocations to left)
        shadow.setCanGoBack(false)
        key(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(1 to 1, shadow.goBackInvocations to left)
        // A held Back, three downs with repeat counts 0, 1 and 2 and then one up, adds exactly one
        // onBack call.
        holdBack(activity)
        assertEquals(1 to 2, shadow.goBackInvocations to left)
    }

    // Back held down: the key repeats, then is released.
    private fun holdBack(activity: Activity) {
        (0..2).forEach { activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, it)) }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    @Test
    fun adRequestsGetTheEmptyResponseAndAdRedirectsAreRefused() {
        val web = webView(screen())
        val client = shadowOf(web).webViewClient
        // A GET for a subresource with no gesture and no headers, so only the URL decides each
        // answer.
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // An ad request gets a response whose stream has 0 bytes available; null means the WebView
        // loads the request itself.
        assertEquals(0, client.shouldInterceptRequest(web, request("https://ads.doubleclick.net/pagead/show.js"))!!.data.available())
        assertNull(client.shouldInterceptRequest(web, request("https://www.sakmad.com/app.js")))
        // A listed host's script is refused; a media segment passes whatever its host
        assertEquals(0, client.shouldInterceptRequest(web, request("https://cdn.tsyndicate.com/sdk/v1/p.js"))!!.data.available())
        assertNull(client.shouldInterceptRequest(web, request("https://cdn.tsyndicate.com/media/seg1.ts?token=a")))
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.popads.net/landing")))
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://www.sakmad.com/film/1")))
        // A finished page gets the ad blocker's injection script evaluated.
        client.onPageFinished(web, "https://www.sakmad.com/")
        assertEquals(AdBlockEngine.AD_BLOCK_JS_INJECTION, shadowOf(web).lastEvaluatedJavascript)
    }
}
