/*
 * Drives the adhan on two paths that share AdhanPreferences: scheduleAlarms hands the system one
 * wake-up alarm per prayer, and checkAndTriggerInApp compares the clock with the stored times
 * while the app runs. Both do nothing once the adhan is off. Alarms only read the preferences when
 * they are set, so scheduleAlarms has to run again after a time or the on/off setting changes.
 */
package com.example.data.adhan

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Schedules one exact alarm per prayer to AdhanAlarmReceiver, and checks from inside the app
 * whether a prayer's minute has come. Prayers are named by their Arabic name in both paths.
 */
object AdhanScheduler {
    // Set by the view model; AdhanAlarmReceiver invokes it when an alarm fires.
    var onAdhanTriggeredCallback: ((String) -> Unit)? = null
        private set

    fun setOnAdhanTriggeredCallback(callback: ((String) -> Unit)?) {
        onAdhanTriggeredCallback = callback
    }

    /**
     * Cancels the five alarms, then, when the adhan is on, sets each again at its next time
     * (today, or tomorrow once today's minute has passed).
     */
    fun scheduleAlarms(context: Context) {
        val prefs = AdhanPreferences(context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        PrayerType.entries.forEach { type ->
            val intent = Intent(context, AdhanAlarmReceiver::class.java)
                .putExtra("EXTRA_PRAYER_NAME", type.arabicName)
            // The prayer's ordinal as request code gives each prayer its own PendingIntent;
            // rebuilding the same one lets cancel find and drop the earlier alarm, and
            // FLAG_UPDATE_CURRENT keeps its extra current.
            val pendingIntent = PendingIntent.getBroadcast(
                context, type.ordinal, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(pendingIntent)
            if (prefs.isAdhanEnabled()) {
                val triggerAt = nextTriggerTime(prefs.getPrayerTime(type))
                // Fires once, even in Doze; nothing here makes it repeat.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
                Log.d("AdhanScheduler", "Scheduled ${type.englishName} at ${Date(triggerAt)}")
            }
        }
    }

    /**
     * Fires onTrigger when a prayer's HH:mm is the current minute, once per prayer per day.
     */
    fun checkAndTriggerInApp(context: Context, onTrigger: (String) -> Unit) {
        val prefs = AdhanPreferences(context)
        if (!prefs.isAdhanEnabled()) return
        val now = Date()
        val minute = SimpleDateFormat("HH:mm", Locale.US).format(now)
        // Stored times must read exactly like HH:mm under Locale.US, so "5:30" never matches; when
        // two prayers share a minute, only the first in entries order fires.
        val type = PrayerType.entries.firstOrNull { prefs.getPrayerTime(it) == minute } ?: return
        val dateKey = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + "_" + type.id
        // The key pairs the day with the prayer id, so calls repeated within the same minute fire
        // once.
        if (!prefs.isAlreadyTriggered(dateKey)) {
            prefs.setLastTriggered(dateKey)
            onTrigger(type.arabicName)
        }
    }

    private fun nextTriggerTime(time: String): Long {
        val (hour, minute) = time.split(":").map { it.trim().toInt() }
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Example: "05:30" asked at 06:00 gives tomorrow 05:30, and at 05:00 today's; a time equal
        // to now also moves to tomorrow.
        if (calendar.timeInMillis <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1)
        return calendar.timeInMillis
    }
}
