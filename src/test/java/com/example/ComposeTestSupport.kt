/*
 * Drives Compose screens in Robolectric tests without a Compose test rule. host creates and
 * records an activity. Every action (host, click, key, screenshot) ends by idling the main looper
 * in 50 ms steps, so posted recompositions and effects run. Lookups walk the window's view tree
 * for Compose roots, lay them out and search merged semantics nodes by text or content
 * description. hosted keeps each activity until endScreens empties it, which AppSession.after
 * calls once per test.
 */
package com.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Test support for Compose screens under Robolectric: host, find by text, click, keys, screenshot. */
@OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
object ComposeTestSupport {
    private val hosted = mutableListOf<ComponentActivity>()

    /** Hosts [content] in a plain ComponentActivity and lets it settle. */
    fun host(content: @Composable () -> Unit): ComponentActivity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { content() }
        hosted += activity
        idle()
        return activity
    }

    /**
     * Ends the hosted screens (their timers and loops with them) and runs what is left posted:
     * a Compose dispatch dropped when the next test resets the looper stalls every later screen.
     */
    fun endScreens() {
        // Setting empty content disposes the old composition, stopping its effects.
        hosted.forEach { it.setContent {} }
        hosted.clear()
        idle()
    }

    /**
     * Each step advances the paused looper's clock by 50 ms and runs what became due, so the
     * default three steps cover 150 ms of delays.
     */
    fun idle(times: Int = 3) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
    }

    /**
     * Depth-first over the view tree; a view that is a RootForTest is not searched further.
     */
    private fun roots(view: View): List<RootForTest> = when {
        view is RootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lays out pending changes first, so items composed during layout (lazy lists) are found. */
    fun nodes(activity: Activity): List<SemanticsNode> = roots(activity.window.decorView).flatMap {
        it.measureAndLayoutForTest()
        it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    /**
     * Gathers plain text parts and the text of editable fields, in node order.
     */
    fun texts(activity: Activity): List<String> = nodes(activity).flatMap { node ->
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
    }

    fun hasText(activity: Activity, text: String) = texts(activity).any { it.contains(text) }

    /**
     * Substring match on text or content description, and the first node in traversal order wins.
     * The error lists every text seen.
     */
    fun nodeWithText(activity: Activity, text: String): SemanticsNode = nodes(activity).firstOrNull { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.contains(text) } == true ||
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.any { it.contains(text) } == true
    } ?: throw AssertionError("no node with text '$text' in ${texts(activity)}")

    /** Clicks the node showing [text] through its OnClick action, or focuses it and presses OK. */
    fun click(activity: Activity, text: String) {
        val node = nodeWithText(activity, text)
        val onClick = node.config.getOrNull(SemanticsActions.OnClick)
        // Without an OnClick action the node is focused, the focus change gets one idle step, and
        // then the centre key is pressed.
        if (onClick != null) onClick.action?.invoke() else {
            node.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
            idle(1)
            key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        }
        idle()
    }

    fun key(activity: Activity, keyCode: Int) {
        // Both a down and an up are sent, since a key handler may act on either.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        idle()
    }

    /** Draws the activity's window into shots.dir/[name].png (needs @GraphicsMode(NATIVE)). */
    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        // Size comes from the last layout; a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The shots.dir system property picks the folder, with target/shots relative to the
        // working directory as default.
        val dir = File(System.getProperty("shots.dir", "target/shots")).apply { mkdirs() }
        return File(dir, "$name.png").also { f ->
            f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            idle() // drawing schedules Compose work: run it now, not in the next test
        }
    }
}
