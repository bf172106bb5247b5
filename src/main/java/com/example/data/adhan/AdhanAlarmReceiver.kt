/*
 * Handles the adhan alarm broadcast. When adhan is enabled, it notifies the scheduler's callback,
 * brings the app's launcher activity forward with the extras MainActivity reads, and schedules the
 * alarms again. When adhan is disabled, it returns before rescheduling.
 */
package com.example.data.adhan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class AdhanAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val prayerName = intent.getStringExtra("EXTRA_PRAYER_NAME") ?: "الصلاة"
        Log.i("AdhanAlarmReceiver", "Adhan Alarm Received for: $prayerName")

        val prefs = AdhanPreferences(context)
        if (!prefs.isAdhanEnabled()) {
            Log.d("AdhanAlarmReceiver", "Adhan is disabled in preferences. Skipping.")
            return
        }

        // 1. Invoke the registered trigger callback, if any
        AdhanScheduler.onAdhanTriggeredCallback?.invoke(prayerName)

        // 2. Bring the app to the front with the adhan extras
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP with
            // SINGLE_TOP lets a running top instance get the extras through onNewIntent.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("EXTRA_TRIGGER_ADHAN", true)
            putExtra("EXTRA_PRAYER_NAME", prayerName)
        }

        if (launchIntent != null) {
            context.startActivity(launchIntent)
        }

        // 3. Re-schedule the alarms
        AdhanScheduler.scheduleAlarms(context)
    }
}
