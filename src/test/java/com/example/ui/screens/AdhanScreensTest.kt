/*
 * Hosts the adhan settings and player composables directly through host, driving a logged-in
 * MainViewModel created lazily on first use. The settings test picks regions by flag and name and
 * compares the shown times with PrayerTimesCalculator's own result. It reads the AlarmManager
 * shadow and AdhanPreferences to see what Save stored. The player test triggers an adhan through
 * the view model and checks that OK or Back returns to HOME and clears the prayer. After each test
 * the main looper is drained.
 */
package com.example.ui.screens

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.example.AppSession
import com.example.ComposeTestSupport.click
import com.example.ComposeTestSupport.hasText
import com.example.ComposeTestSupport.host
import com.example.ComposeTestSupport.idle
import com.example.ComposeTestSupport.key
import com.example.ComposeTestSupport.nodes
import com.example.ComposeTestSupport.screenshot
import com.example.data.adhan.AdhanAlarmReceiver
import com.example.data.adhan.AdhanPreferences
import com.example.data.adhan.LocationData
import com.example.data.adhan.PrayerTimesCalculator
import com.example.data.adhan.PrayerType
import com.example.ui.common.Locales
import com.example.ui.viewmodel.Screen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The adhan settings screen (times for a chosen region, Save schedules the alarms) and the adhan player. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdhanScreensTest {
    @get:Rule val session = AppSession()
    /**
     * Lazy, so the logged-in session is built inside the test, after the rule has set up the
     * application.
     */
    private val viewModel by lazy { session.loggedIn() }

    // Runs what the test left posted: a dropped Compose dispatch would stall the next test's effects.
    @After
    fun drainMainLooper() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun settingsShowTheRegionsTimesAndSaveSchedulesOneAlarmPerPrayerOnlyWhenOn() {
        val activity = host { AdhanSettingsScreen(viewModel) {} }
        // Flags and parenthesised region names are the visible labels of the country and region
        // pickers.
        click(activity, "🇫🇷")
        screenshot(activity, "adhan_settings") // drawing lays out the new regions
        click(activity, "(Lyon)")
        val lyon = LocationData.findRegion("France", "Lyon")
        // The expected times come from the same calculator the screen uses, for the region
        // LocationData finds.
        val expected = runBlocking { PrayerTimesCalculator.fetchPrayerTimes("France", lyon.displayName) }
        // Polls up to forty times, about two seconds, until every expected time is on screen, then
        // asserts once.
        repeat(40) { if (!expected.values.all { hasText(activity, it) }) { Thread.sleep(50); idle() } }
        assertTrue(expected.values.all { hasText(activity, it) })

        val save = Locales.string("save", viewModel.language.value)
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        click(activity, save)
        // Saving with the adhan off schedules nothing.
        assertEquals(0, alarms.scheduledAlarms.size)
        click(activity, "Adhan enabled")
        click(activity, save)
        assertEquals(5, alarms.scheduledAlarms.size)
        // Each alarm's PendingIntent is unwrapped to the intent it carries, so the Fajr alarm can
        // be found by its EXTRA_PRAYER_NAME.
        val intents = alarms.scheduledAlarms.associateBy { shadowOf(it.operation).savedIntent }
        assertTrue(intents.keys.all { it.component?.className == AdhanAlarmReceiver::class.java.name })
        val fajr = intents.entries.single { it.key.getStringExtra("EXTRA_PRAYER_NAME") == "الفجر" }.value
        // The trigger time, formatted as HH:mm in the default zone, must equal the Fajr time shown
        // on screen.
        assertEquals(expected[PrayerType.FAJR], SimpleDateFormat("HH:mm", Locale.US).format(Date(fajr.triggerAtTime)))
        // The alarm is the next occurrence: later than now and at most a day ahead.
        assertTrue(fajr.triggerAtTime - System.currentTimeMillis() in 1..24 * 3600_000L)
        screenshot(activity, "adhan_settings")

        // Manual mode: typed digits become HH:mm and Save stores them
        click(activity, "Manual")
        val fajrField = nodes(activity).first { SemanticsActions.SetText in it.config }
        // Four digits gain a colon, so 0412 becomes 04:12. Saving in this mode also turns auto
        // mode off.
        fajrField.config[SemanticsActions.SetText].action?.invoke(AnnotatedString("0412"))
        click(activity, save)
        assertEquals("04:12" to false, AdhanPreferences(activity).getPrayerTime(PrayerType.FAJR) to AdhanPreferences(activity).isAutoMode())
        // A half-typed time leaves the stored one
        nodes(activity).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action?.invoke(AnnotatedString("4"))
        click(activity, save)
        assertEquals("04:12", AdhanPreferences(activity).getPrayerTime(PrayerType.FAJR))

        // A region whose name holds an earlier one's (Las Palmas, Palma) is found again as itself
        click(activity, "🇪🇸")
        // Scrolls the last scrollable list to index 8, so items further down, including the one
        // clicked next, are composed.
        nodes(activity).last { SemanticsActions.ScrollToIndex in it.config }.config[SemanticsActions.ScrollToIndex].action!!(8)
        idle()
        click(activity, "(Las Palmas)")
        click(activity, save)
        val prefs = AdhanPreferences(activity)
        // Looking up the saved country and city gives back that region's own time zone, not that
        // of a region whose name it contains.
        assertEquals("Atlantic/Canary", LocationData.findRegion(prefs.getCountry(), prefs.getCity()).timeZone)
    }

    @Test
    fun playerNamesThePrayerAndOkOrBackDismissesIt() {
        // The prayer is triggered before hosting, so the player composes with it already set.
        viewModel.triggerAdhan("الفجر")
        val activity = host { AdhanPlayerScreen(viewModel) }
        assertTrue(hasText(activity, "حان الآن موعد أذان الفجر"))
        screenshot(activity, "adhan_player")
        // OK dismisses the player: the screen returns to HOME and the prayer is cleared.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(Screen.HOME to null, viewModel.currentScreen.value to viewModel.adhanPrayerToPlay.value)

        // A second trigger with a different name checks the Back key on the same hosted player.
        viewModel.triggerAdhan("Asr")
        idle()
        key(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(Screen.HOME to null, viewModel.currentScreen.value to viewModel.adhanPrayerToPlay.value)
    }
}
