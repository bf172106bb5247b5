/*
 * Launches MainActivity once under Robolectric against the IptvPanel server and, when a user is
 * given, logs in through the login screen's D-pad path. It then saves a screenshot and prints the
 * screen the view model reports. It makes no assertions: its output is the printed screen, any
 * login error and the PNG path.
 */
package com.example

import android.provider.Settings
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.example.ComposeTestSupport.idle
import com.example.ComposeTestSupport.key
import com.example.ComposeTestSupport.nodes
import com.example.ComposeTestSupport.screenshot
import com.example.stubs.IptvPanel
import com.example.ui.viewmodel.MainViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way its host does (README, "Start"): MainActivity under Robolectric with the
 * stand-ins running, then saves shots.dir/start.png and prints the current screen. With
 * -Dlogin.user and -Dlogin.pass it logs in on the login screen's user/password tab first. Not
 * part of the test suite: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The panel must be up before the activity's startup loaders call it.
        IptvPanel.ensureStarted()
        // Animations off: under Robolectric an infinite one keeps the looper at one instant.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This is the same view model the activity's screens use, read here only for the printed
        // status.
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        settle()
        val user = System.getProperty("login.user")
        if (user != null) {
            // Right, OK: the user/password tab; Down: username; Down: password; Down, OK: the button.
            listOf(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN).forEach { key(activity, it) }
            // Both fields are filled through their SetText action by index, username first.
            // Without login.pass an empty password is typed. Each Down moves focus to the next
            // control, so the final OK lands on the button.
            listOf(user, System.getProperty("login.pass", "")).forEachIndexed { field, text ->
                nodes(activity).filter { SemanticsActions.SetText in it.config }[field]
                    .config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
                key(activity, KeyEvent.KEYCODE_DPAD_DOWN)
            }
            key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
            // Gives the login two seconds to answer before the screen is read.
            settle()
        }
        // The login error is appended in parentheses only when one is set.
        println("Screen: ${viewModel.currentScreen.value}" + (viewModel.loginError.value?.let { " ($it)" } ?: ""))
        println("PNG: ${screenshot(activity, "start").absolutePath}")
    }

    /** Runs the main looper for two seconds, so the startup loaders and a login finish. */
    private fun settle() = repeat(40) {
        // Real sleeps let network threads progress; between them, idle(1) processes the main
        // looper.
        Thread.sleep(50)
        idle(1)
    }
}
