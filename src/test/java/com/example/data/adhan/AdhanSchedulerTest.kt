package com.example.data.adhan

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** AdhanScheduler's alarms and in-app check, the receiver, and the prayer times' local fallback. */
@RunWith(RobolectricTestRunner::class)
class AdhanSchedulerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = AdhanPreferences(app)
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    @Test
    fun scheduleAlarmsSetsOneExactAlarmPerPrayerOnlyWhenOn() {
        prefs.saveConfig(AdhanConfig(isEnabled = true, customFajr = "04:07"))
        AdhanScheduler.scheduleAlarms(app)
        assertEquals(5, alarms.size)
        val fajr = alarms.single { shadowOf(it.operation).savedIntent.getStringExtra("EXTRA_PRAYER_NAME") == "الفجر" }
        assertEquals(AdhanAlarmReceiver::class.java.name, shadowOf(fajr.operation).savedIntent.component?.className)
        val at = fajr.triggerAtTime
        assertEquals("04:07", SimpleDateFormat("HH:mm", Locale.US).format(Date(at)))
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + 24 * 3600_000L)

        prefs.saveConfig(AdhanConfig(isEnabled = false))
        AdhanScheduler.scheduleAlarms(app)
        assertEquals(0, alarms.size)
    }

    @Test
    fun receiverBringsTheAppForwardOnlyWhenTheAdhanIsOn() {
        val heard = mutableListOf<String>()
        AdhanScheduler.setOnAdhanTriggeredCallback { heard += it }
        val alarm = android.content.Intent(app, AdhanAlarmReceiver::class.java).putExtra("EXTRA_PRAYER_NAME", "العصر")
        AdhanAlarmReceiver().onReceive(app, alarm)
        assertNull(shadowOf(app as Application).nextStartedActivity)

        prefs.saveConfig(AdhanConfig(isEnabled = true))
        AdhanAlarmReceiver().onReceive(app, alarm)
        val started = shadowOf(app as Application).nextStartedActivity
        assertEquals("com.example.MainActivity", started.component?.className)
        assertEquals(true to "العصر", started.getBooleanExtra("EXTRA_TRIGGER_ADHAN", false) to started.getStringExtra("EXTRA_PRAYER_NAME"))
        assertEquals(listOf("العصر"), heard)
        assertEquals(5, alarms.size)
        AdhanScheduler.setOnAdhanTriggeredCallback(null)
    }

    @Test
    fun inAppCheckFiresOnceAtAPrayersMinute() {
        while (Calendar.getInstance().get(Calendar.SECOND) > 57) Thread.sleep(500)
        val fired = mutableListOf<String>()
        prefs.setPrayerTime(PrayerType.MAGHRIB, SimpleDateFormat("HH:mm", Locale.US).format(Date()))
        AdhanScheduler.checkAndTriggerInApp(app) { fired += it }
        assertEquals(emptyList<String>(), fired)

        prefs.saveConfig(AdhanConfig(isEnabled = true, customMaghrib = prefs.getPrayerTime(PrayerType.MAGHRIB), customFajr = "", customDhuhr = "", customAsr = "", customIsha = ""))
        AdhanScheduler.checkAndTriggerInApp(app) { fired += it }
        AdhanScheduler.checkAndTriggerInApp(app) { fired += it }
        assertEquals(listOf("المغرب"), fired)
    }

    @Test
    fun fetchPrayerTimesFallsBackToTheLocalCalculation() = runBlocking {
        val region = LocationData.getRegionsForCountry("France").first { it.nameEn == "Lyon" }
        val times = PrayerTimesCalculator.fetchPrayerTimes("فرنسا", region.displayName)
        assertEquals(PrayerType.entries.toSet(), times.keys)
        val minutes = PrayerType.entries.map { times.getValue(it).split(":").let { (h, m) -> h.toInt() * 60 + m.toInt() } }
        assertEquals(minutes.sorted(), minutes)
        assertTrue(minutes.first() in 180..420 && minutes[1] in 660..900)
    }
}
