/*
 * Asks AdhanScheduler to schedule the adhan alarms, logging a warning instead of throwing if that
 * fails.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import com.example.data.adhan.AdhanScheduler

fun MainViewModel.scheduleInitialAdhanAlarms(application: Application) {
        try {
            AdhanScheduler.scheduleAlarms(application)
        } catch (e: Throwable) {
            Log.w(TAG, "Error scheduling initial adhan alarms: ${e.message}")
        }
}
