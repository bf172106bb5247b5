/*
 * Checks the adhan logic outside the UI: AdhanAlarmReceiver against the saved AdhanConfig,
 * AdhanScheduler's in-app trigger, and PrayerTimesCalculator's local computation. The
 * AdhanPreferences written here are what the receiver and scheduler read. The AlarmManager shadow
 * shows which alarms ended up scheduled.
 */
package com.example.data.adhan

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import com.example.AppSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The alarm receiver, AdhanScheduler's in-app check, and the prayer times' local fallback (alarms set from the settings: AdhanScreensTest). */
@RunWith(RobolectricTestRunner::class)
class AdhanSchedulerTest {
    @get:Rule val session = AppSession()
    private val app = session.app
    private val prefs = AdhanPreferences(app)
    /**
     * A getter, so each read sees the alarms scheduled up to that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    @Test
    fun receiverBringsTheAppForwardOnlyWhenTheAdhanIsOn() {
        // The receiver's effect on adhanPrayerToPlay is checked against this logged-in view model.
        val viewModel = session.loggedIn()
        val alarm = Intent(app, AdhanAlarmReceiver::class.java).putExtra("EXTRA_PRAYER_NAME", "العصر")
        // With the default config the adhan is off, so the receiver starts no activity.
        AdhanAlarmReceiver().onReceive(app, alarm)
        assertNull(shadowOf(app).nextStartedActivity)

        prefs.saveConfig(AdhanConfig(isEnabled = true))
        AdhanAlarmReceiver().onReceive(app, alarm)
        // nextStartedActivity takes the most recent start intent off Robolectric's queue.
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.example.MainActivity", started.component?.className)
        assertEquals(true to "العصر", started.getBooleanExtra("EXTRA_TRIGGER_ADHAN", false) to started.getStringExtra("EXTRA_PRAYER_NAME"))
        assertEquals("العصر", viewModel.adhanPrayerToPlay.value)
        // After firing, five alarms are scheduled, one per prayer.
        assertEquals(5, alarms.size)
    }

    @Test
    fun inAppCheckFiresOnceAtAPrayersMinute() {
        // Waits out the last seconds of a minute, so the minute formatted below is still current
        // when the checks run.
        while (Calendar.getInstance().get(Calendar.SECOND) > 57) Thread.sleep(500)
        val fired = mutableListOf<String>()
        val now = SimpleDateFormat("HH:mm", Locale.US).format(Date())
        // The custom Fajr time is the current minute, but with the adhan disabled nothing fires.
        prefs.saveConfig(AdhanConfig(isEnabled = false, customFajr = now))
        AdhanScheduler.checkAndTriggerInApp(app) { fired += it }
        assertEquals(emptyList<String>(), fired)

        prefs.saveConfig(AdhanConfig(isEnabled = true, customFajr = now))
        AdhanScheduler.checkAndTriggerInApp(app) { fired += it }
        // A second call in the same minute must not fire again, so exactly one name is recorded.
        AdhanScheduler.checkAndTriggerInApp(app) { fired += it }
        assertEquals(listOf("الفجر"), fired)
    }

    @Test
    fun fetchPrayerTimesFallsBackToTheLocalCalculation() = runBlocking {
        // The region comes from the France data, while the fetch is given its own country string
        // and the region's displayName.
        val region = LocationData.getRegionsForCountry("France").first { it.nameEn == "Lyon" }
        val times = PrayerTimesCalculator.fetchPrayerTimes("فرنسا", region.displayName)
        // All prayer types are present. As minutes since midnight (05:30 → 330), the times must
        // already be in ascending order.
        assertEquals(PrayerType.entries.toSet(), times.keys)
        val minutes = PrayerType.entries.map { times.getValue(it).split(":").let { (h, m) -> h.toInt() * 60 + m.toInt() } }
        assertEquals(minutes.sorted(), minutes)
        // Loose bounds hold all year: the first type between 03:00 and 07:00 (180..420), the
        // second between 11:00 and 15:00 (660..900).
        assertTrue(minutes.first() in 180..420 && minutes[1] in 660..900)

        // In summer time the clocks run an hour past the zone's raw offset: Lyon's noon on 1 July is 13:44
        val july = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris")).apply { set(2026, Calendar.JULY, 1, 12, 0) }
        // Reflection reaches the non-public local calculation with the region's coordinates and a
        // calendar fixed in the Paris zone, so the result does not depend on the network or
        // today's date.
        val local = PrayerTimesCalculator::class.java.getDeclaredMethod("calculateLocalPrayerTimes", Double::class.java, Double::class.java, Calendar::class.java)
            .apply { isAccessible = true }.invoke(PrayerTimesCalculator, region.latitude, region.longitude, july) as Map<*, *>
        assertEquals("13:44", local[PrayerType.DHUHR])
    }
}
