package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import com.example.data.adhan.AdhanScheduler
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun MainViewModel.runAdhanTicker(application: Application) {
        // Waits five seconds before each check, including the first; a failed check is logged and
        // the loop continues while the coroutine is active.
        while (currentCoroutineContext().isActive) {
            try {
                delay(5000)
                AdhanScheduler.checkAndTriggerInApp(application) { prayerName ->
                    triggerAdhan(prayerName)
                }
            } catch (e: Throwable) {
                Log.w(TAG, "Adhan ticker check error: ${e.message}")
            }
        }
}
