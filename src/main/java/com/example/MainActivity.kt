/*
 * Hosts the Compose UI and passes adhan alarm launches to the activity-scoped MainViewModel.
 * onCreate installs the splash screen, goes edge-to-edge, checks the launch intent and then sets
 * content. onNewIntent repeats the intent check for a running instance, and onResume rechecks
 * subscription status on each return.
 */
package com.example

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.example.ui.viewmodel.MainViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash screen library requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // Setup errors are logged and swallowed so that setContent below still runs.
        try {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            enableEdgeToEdge()
            handleAdhanIntent(intent)
        } catch (e: Throwable) {
            android.util.Log.e("MainActivity", "Error in onCreate window/intent setup: ${e.message}", e)
        }

        setContent {
            DeenipediaApp()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later reads of intent see this one rather than the
        // original launch intent.
        setIntent(intent)
        handleAdhanIntent(intent)
    }

    private fun handleAdhanIntent(intent: Intent?) {
        // Acts only when the flag extra is true; a null intent or a missing extra does nothing.
        if (intent?.getBooleanExtra("EXTRA_TRIGGER_ADHAN", false) == true) {
            val prayerName = intent.getStringExtra("EXTRA_PRAYER_NAME") ?: "الصلاة"
            try {
                val viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
                viewModel.triggerAdhan(prayerName)
            } catch (e: Exception) {
                android.util.Log.e("MainActivity", "Error handling adhan intent: ${e.message}")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            val viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
            viewModel.checkAndEnforceSubscriptionStatus()
        } catch (e: Exception) {
            android.util.Log.e("MainActivity", "Error checking subscription status on resume: ${e.message}")
        }
    }
}
