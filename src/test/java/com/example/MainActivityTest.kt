/*
 * Drives MainActivity under Robolectric the way a launcher or an alarm starts it, with the
 * AppSession rule supplying the application, the IptvPanel accounts and the saved state each test
 * needs. Every test builds the activity through start. It also reads the same MainViewModel the
 * screens observe, so assertions can check screen state while key events, clicks and intents go
 * through the real UI. settle and session.waitUntil keep running the main looper until a condition
 * holds. finish tears the activity down after each test, so its view model and coroutines end with
 * it.
 */
package com.example

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.example.ComposeTestSupport.click
import com.example.ComposeTestSupport.hasText
import com.example.ComposeTestSupport.idle
import com.example.ComposeTestSupport.key
import com.example.ComposeTestSupport.nodes
import com.example.ComposeTestSupport.screenshot
import com.example.data.database.AppDatabase
import com.example.data.database.CachedMovie
import com.example.data.repository.MainServerRepository
import com.example.stubs.IptvPanel
import com.example.ui.common.Locales
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.ManualUpdateState
import com.example.ui.viewmodel.Screen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The app as its launcher starts it: MainActivity, DeenipediaApp and the login screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * The rule gives each test its own application plus the helpers used below: app, nextYear,
     * waitUntil, withContent and loggedIn.
     */
    @get:Rule val session = AppSession()
    /**
     * Kept so finish can tear down whatever start built. It stays null when a test never starts
     * the activity, which the safe calls in finish allow.
     */
    private var controller: ActivityController<MainActivity>? = null

    /**
     * Builds the activity with an optional starting intent and idles the looper, so the first
     * composition and startup effects have run before the caller asserts. The view model comes
     * from the activity's own ViewModelStore, so it is the instance its screens use.
     */
    private fun start(intent: Intent? = null): Pair<MainActivity, MainViewModel> {
        // Animations off, as on a test device: under Robolectric an infinite one (the first-login
        // update's spinner) keeps the looper busy at one instant, so time never moves on.
        Settings.Global.putFloat(session.app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // The view-model factory keeps the first Application it saw in a static; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // setup drives the activity through create, start and resume, so a first frame exists
        // before idle runs.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller!!.get()
        idle()
        return activity to ViewModelProvider(activity)[MainViewModel::class.java]
    }

    /** Runs the main looper until condition holds (Compose frames can lag behind a key under load). */
    private fun settle(condition: () -> Boolean) = session.waitUntil { idle(1); condition() }

    // Destroying the activity clears its view model, so no coroutine of it outlives the test.
    @After
    fun finish() {
        // Walks the lifecycle down in order; destroy clears the ViewModelStore. The idle afterward
        // runs callbacks posted during teardown, so none carries into the next test.
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loginScreenRefusesAWrongPasswordAndItsFieldsAndButtonLogIntoHome() {
        // The account expires a year from now, so authentication can succeed. No session is saved,
        // so the app opens on login.
        IptvPanel.addAccount(AppSession.USER, AppSession.PASS, session.nextYear)
        val (activity, viewModel) = start()
        // Labels are looked up through Locales in the view model's current language, so the test
        // holds whatever language the app starts in.
        val lang = viewModel.language.value
        assertEquals(Screen.LOGIN, viewModel.currentScreen.value)
        assertTrue(hasText(activity, Locales.string("activation_code", lang)))
        // Initial focus can arrive a frame after the first layout, and key events sent before it
        // would reach no control.
        settle { nodes(activity).any { it.config.getOrElse(SemanticsProperties.Focused) { false } } }
        screenshot(activity, "login")

        // D-pad: the code tab has focus; Right, OK picks the user/password tab, Down reaches its fields.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        // The tab switch counts as done once exactly two editable fields exist.
        settle { nodes(activity).count { SemanticsActions.SetText in it.config } == 2 }
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        // Text enters through the SetText semantics action rather than key presses, but only after
        // D-pad focus has reached that field, so navigation is still exercised. field indexes the
        // editable nodes in the order nodes returns them: 0 is the username, 1 the password.
        fun typeInto(field: Int, text: String) {
            fun node() = nodes(activity).filter { SemanticsActions.SetText in it.config }[field]
            settle { node().config[SemanticsProperties.Focused] }
            node().config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        }
        // Username, Down, password, Down to the button, then OK submits; each Down moves focus one
        // control further.
        fun logIn(password: String) {
            typeInto(0, AppSession.USER)
            key(activity, KeyEvent.KEYCODE_DPAD_DOWN)
            typeInto(1, password)
            key(activity, KeyEvent.KEYCODE_DPAD_DOWN)
            key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        }
        // The refusal text comes from Android resources rather than Locales. It must appear while
        // the screen stays LOGIN.
        logIn("wrong")
        val refused = activity.getString(R.string.error_invalid_credentials)
        session.waitUntil { hasText(activity, refused) }
        assertEquals(Screen.LOGIN, viewModel.currentScreen.value)
        screenshot(activity, "login_refused")

        // After logIn focus is on the button, so two Ups return it to the username field and logIn
        // can retype both fields.
        key(activity, KeyEvent.KEYCODE_DPAD_UP)
        key(activity, KeyEvent.KEYCODE_DPAD_UP)
        logIn(AppSession.PASS)
        // Login is asynchronous: the screen becomes HOME only after the panel has answered.
        session.waitUntil { viewModel.currentScreen.value == Screen.HOME }
        idle()
        screenshot(activity, "home_after_login")
    }

    @Test
    fun aSavedSessionThatHasSinceExpiredStartsOnLoginWithTheExpiredMessage() {
        // The session saved at an earlier login; since then the account's date has passed.
        val yesterday = System.currentTimeMillis() / 1000 - 24 * 3600
        // The expiry is in Unix seconds, one day back. Both the panel account and the saved
        // session carry it, so startup finds a stored session whose expiry has passed.
        IptvPanel.addAccount(AppSession.USER, AppSession.PASS, yesterday)
        // The expiry is saved as a seconds string, the same form AuthGateway returns as expDate.
        MainServerRepository(session.app).saveUserSession(AppSession.USER, AppSession.PASS, yesterday.toString())
        val (activity, viewModel) = start()
        // No waiting is needed: start has idled the looper, and the expiry check has already
        // chosen LOGIN by then.
        assertEquals(Screen.LOGIN, viewModel.currentScreen.value)
        assertTrue(hasText(activity, activity.getString(R.string.error_expired)))
    }

    @Test
    fun theLayoutRoutesTabsWithDetailsAboveAndBackStepsHome() {
        // A valid account plus a matching saved session, so startup goes straight past login.
        IptvPanel.addAccount(AppSession.USER, AppSession.PASS, session.nextYear)
        MainServerRepository(session.app).saveUserSession(AppSession.USER, AppSession.PASS, session.nextYear.toString())
        val (activity, viewModel) = start()
        val lang = viewModel.language.value
        // forceRefresh fetches the catalogue from the panel. The wait needs both a non-empty list
        // and the loading flag cleared, so the first movie is final.
        viewModel.loadM3uContent(forceRefresh = true)
        session.waitUntil { viewModel.movies.value.isNotEmpty() && !viewModel.isM3uLoading.value }
        val movie = viewModel.movies.value.first()

        // Navigation goes through the view model, while Back goes through real key events so the
        // activity's back handling is exercised.
        viewModel.navigateTo(Screen.MOVIES)
        settle { hasText(activity, movie.title) }
        viewModel.showMovieDetails(movie)
        settle { hasText(activity, Locales.string("play", lang)) }
        // Back from the player shows the details over Movies again; the next Back closes them.
        click(activity, Locales.string("play", lang))
        settle { viewModel.currentScreen.value == Screen.PLAYER }
        // Back from PLAYER returns to Movies with the selected movie kept, so the details and
        // their Play label reappear.
        key(activity, KeyEvent.KEYCODE_BACK)
        settle { hasText(activity, Locales.string("play", lang)) }
        key(activity, KeyEvent.KEYCODE_BACK)
        // One pair assertion covers both values: the selection is cleared and the screen is still
        // MOVIES.
        assertEquals(null to Screen.MOVIES, viewModel.selectedMovie.value to viewModel.currentScreen.value)
        // A third Back leaves Movies for HOME.
        key(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(Screen.HOME, viewModel.currentScreen.value)

        viewModel.navigateTo(Screen.FAVORITES)
        // The favourites screen is recognised by a fixed heading string, not by a Locales lookup.
        settle { hasText(activity, "المفضلة") }
        // Here the on-screen Back label is clicked rather than the key, so the screen's own button
        // must also lead HOME.
        click(activity, "Back")
        assertEquals(Screen.HOME, viewModel.currentScreen.value)
        // On Home, once the first-login update is over, Back asks first: the exit confirmation
        // opens and the activity stays.
        settle { viewModel.isFirstLoginSyncDone() && !viewModel.isAutoUpdating.value && hasText(activity, Locales.string("change_language", lang)) }
        key(activity, KeyEvent.KEYCODE_BACK)
        // The confirmation is an Android Dialog, found through ShadowDialog. The activity not
        // finishing shows that Back was consumed rather than closing the app.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anAdhanIntentOpensTheAdhanPlayerForItsPrayer() {
        val (activity, viewModel) = start()
        val intent = Intent(activity, MainActivity::class.java)
            .putExtra("EXTRA_TRIGGER_ADHAN", true).putExtra("EXTRA_PRAYER_NAME", "العصر")
        // newIntent delivers the extras to the running activity through onNewIntent, the path an
        // alarm takes when the app is already open.
        controller!!.newIntent(intent)
        idle()
        // The prayer name passes unchanged into adhanPrayerToPlay, and the screen switches within
        // the same idle.
        assertEquals("العصر" to Screen.ADHAN_PLAYER, viewModel.adhanPrayerToPlay.value to viewModel.currentScreen.value)
        // The player's heading includes the prayer name taken from the extra.
        settle { hasText(activity, "حان الآن موعد أذان العصر") }
    }

    @Test
    fun anAdhanAlarmStartingTheAppOverACachedSessionOpensTheAdhanPlayer() {
        // withContent gives the session cached content, so the startup loader has a catalogue to
        // apply after the adhan trigger.
        session.withContent()
        val (_, viewModel) = start(Intent(session.app, MainActivity::class.java)
            .putExtra("EXTRA_TRIGGER_ADHAN", true).putExtra("EXTRA_PRAYER_NAME", "العصر"))
        // The startup loader applies the cached catalogue after onCreate's trigger; the adhan stays.
        settle { viewModel.movies.value.isNotEmpty() }
        // Checked only after the catalogue has landed, so a loader that reset the screen would
        // show up here.
        assertEquals(Screen.ADHAN_PLAYER, viewModel.currentScreen.value)
    }

    @Test
    fun aColdStartWithThePanelStoppedShowsTheCatalogueOfTheLastUpdate() {
        // First run: a normal login whose first sync fills the database cache.
        IptvPanel.addAccount(AppSession.USER, AppSession.PASS, session.nextYear)
        val (_, first) = start()
        first.login(AppSession.USER, AppSession.PASS)
        session.waitUntil { first.isFirstLoginSyncDone() }
        // A movie of an earlier catalogue that the panel has since removed.
        runBlocking { AppDatabase.getDatabase(session.app).contentCacheDao().insertMovies(listOf(CachedMovie("gone", title = "Removed Movie"))) }
        // A manual update rewrites the cached catalogue from the panel; progress 100 marks it
        // finished.
        first.triggerManualUpdateNow()
        session.waitUntil { (first.manualUpdateState.value as? ManualUpdateState.InProgress)?.progress == 100 }
        // Tearing the first activity down here makes the next start a cold start with a fresh view
        // model. The @After call then acts on the second controller.
        finish()
        // The TV starts again without network: the panel stand-in is stopped (the next test starts a new one).
        (System.getProperties().remove("iptv.panel.server") as com.sun.net.httpserver.HttpServer).stop(0)

        // With no network, channels, movies and categories can only come from the database. HOME
        // shows the saved session was accepted offline, and the removed movie's absence shows the
        // cache is the one the manual update wrote.
        val (_, viewModel) = start()
        settle { viewModel.liveChannels.value.isNotEmpty() && viewModel.movies.value.isNotEmpty() }
        assertEquals(Screen.HOME, viewModel.currentScreen.value)
        assertTrue(viewModel.allCategories.value.isNotEmpty())
        assertFalse(viewModel.movies.value.any { it.title == "Removed Movie" })
    }
}
