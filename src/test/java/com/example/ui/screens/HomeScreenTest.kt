/*
 * Checks the home screen against a logged-in view model: its category cards, clock, expiry label
 * and initial focus. It also covers the dialogs the screen opens for language, logout, kids mode
 * and manual update, and a navigation sound fetched through the remote config. The home helper
 * hosts the screen, then blocks until the first-login sync, any automatic update and every dialog
 * have finished, so each test starts from a still screen. Compose dialogs live in their own
 * windows, so a second set of helpers walks each showing dialog's view tree for RootForTest hosts.
 * It reads their merged semantics nodes to find, click and type into dialog content.
 */
package com.example.ui.screens

import android.app.Activity
import android.media.SoundPool
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.example.AppSession
import com.example.ComposeTestSupport
import com.example.ui.common.FocusSoundManager
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.ManualUpdateState
import com.example.ui.viewmodel.Screen
import com.google.firebase.firestore.FirebaseFirestore
import com.sun.net.httpserver.HttpServer
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.net.InetSocketAddress
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The home screen through the real view model, logged in at the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {
    @get:Rule val session = AppSession()

    // The cards' borders turn forever; with animations off (scale 0) Compose stops asking for frames.
    @Before fun animationsOff() {
        // Written to the global settings of the session's app before any screen is hosted, so
        // every animation the test starts sees the zero scale.
        Settings.Global.putFloat(session.app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    /** HomeScreen for vm, once its first-login sync (and that dialog) is over. */
    private fun home(vm: MainViewModel = session.loggedIn()): Activity =
        ComposeTestSupport.host { HomeScreen(vm) }.also {
            // A remote's keys take the window out of touch mode, where cards take focus; Robolectric's don't.
            it.window.decorView.requestFocusFromTouch()
            // Order matters: the sync and any automatic update must finish first, because the
            // dialog wait that follows would otherwise pass before a sync dialog had even
            // appeared.
            waitFor { vm.isFirstLoginSyncDone() && !vm.isAutoUpdating.value }
            waitFor { dialogs().isEmpty() }
        }

    /**
     * Each poll calls ComposeTestSupport.idle(1) before checking the condition, so recomposition
     * has run first.
     */
    private fun waitFor(condition: () -> Boolean) = session.waitUntil { ComposeTestSupport.idle(1); condition() }

    // Compose dialogs have windows of their own, which ComposeTestSupport does not look into.
    private fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }
    /**
     * Depth-first walk that stops at the first RootForTest on each branch. A leaf view that is
     * neither a RootForTest nor a ViewGroup yields an empty list.
     */
    private fun roots(view: View): List<RootForTest> =
        if (view is RootForTest) listOf(view) else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()
    /**
     * mergingEnabled = true merges a button's label into the clickable node, so one node carries
     * both the text and the click action.
     */
    private fun dialogNodes(): List<SemanticsNode> =
        dialogs().flatMap { roots(it.window!!.decorView) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
    /**
     * Matches on text containment, taking the first hit in dialog order and then tree order.
     * Returns null when nothing matches, which the kids-mode test uses to assert a dialog is gone.
     */
    private fun dialogNode(text: String) = dialogNodes().firstOrNull { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.contains(text) } == true
    }
    private fun dialogClick(text: String) {
        // Throws if no node matches or if the node has no click action.
        dialogNode(text)!!.config[SemanticsActions.OnClick].action!!.invoke()
        ComposeTestSupport.idle()
    }
    private fun typeInDialog(digits: String) {
        // SetText replaces the whole field content. So the wrong PIN "0000" is simply overwritten
        // when "1234" is typed next.
        dialogNodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(digits))
        ComposeTestSupport.idle()
    }

    @Test
    fun homeShowsTheCategoryCardsClockAndExpiryAndLiveOpensTheLiveScreen() {
        val vm = session.loggedIn()
        val activity = home(vm)
        // The labels are in French, the language the app starts in.
        for (title in listOf("DIRECT", "FILMS", "SÉRIES")) assertTrue(title, ComposeTestSupport.hasText(activity, title))
        // The clock is recognised as any text of two digits, a colon and two digits.
        assertTrue(ComposeTestSupport.texts(activity).any { it.matches(Regex("\\d\\d:\\d\\d")) })
        assertTrue(ComposeTestSupport.hasText(activity, "EXP: ${vm.formattedExpDate.value}"))
        ComposeTestSupport.screenshot(activity, "home")
        // Focus starts on DIRECT only because home called requestFocusFromTouch; without it, cards
        // in touch mode take no focus.
        assertEquals("LIVE has the focus", true, ComposeTestSupport.nodeWithText(activity, "DIRECT").config.getOrNull(SemanticsProperties.Focused))

        ComposeTestSupport.click(activity, "DIRECT")
        assertEquals(Screen.LIVE, vm.currentScreen.value)
        // The card records its category key "LIVE", not its French label.
        assertEquals("LIVE", vm.lastFocusedHomeCategory.value)
    }

    @Test
    fun choosingEnglishInTheLanguageDialogSetsTheLanguage() {
        val vm = session.loggedIn()
        val activity = home(vm)
        ComposeTestSupport.click(activity, "Langue")
        dialogClick("English")
        assertEquals("en", vm.language.value)
        // After switching to English, the button that opened the dialog as "Langue" reads
        // "Language".
        waitFor { dialogs().isEmpty() && ComposeTestSupport.hasText(activity, "Language") }
    }

    @Test
    fun yesInTheLogoutDialogReturnsToLogin() {
        val vm = session.loggedIn()
        val activity = home(vm)
        ComposeTestSupport.click(activity, "Déconnexion")
        dialogClick("Déconnecter")
        waitFor { vm.currentScreen.value == Screen.LOGIN }
    }

    @Test
    fun inKidsModeLockedCardsStayAndThePinDialogAcceptsOnlyThePin() {
        // Kids mode is turned on with PIN 1234 and MOVIES as the only allowed section, so the
        // DIRECT card is locked.
        val vm = session.loggedIn().apply { saveKidsModeSettings(true, "1234", setOf("MOVIES")) }
        val activity = home(vm)
        // Clicking a locked card leaves the screen on HOME.
        ComposeTestSupport.click(activity, "DIRECT")
        assertEquals(Screen.HOME, vm.currentScreen.value)

        ComposeTestSupport.click(activity, "Kids Mode")
        typeInDialog("0000")
        // A wrong PIN keeps the PIN dialog open and does not open the settings dialog.
        assertTrue(dialogNode("Contrôle Parental") != null)
        assertTrue(dialogNode("Sections autorisées") == null)
        typeInDialog("1234")
        waitFor { dialogNode("Sections autorisées") != null && dialogNode("Contrôle Parental") == null }

        // The settings by remote: it opens on the switch; OK on it, on FILMS, then on Save.
        waitFor { dialogNode("Activer le mode enfants")!!.config.getOrNull(SemanticsProperties.Focused) == true }
        // Each row is focused through its RequestFocus action and then pressed with a DPAD_CENTER
        // down and up pair. Switching kids mode off and unticking FILMS leaves no sections, which
        // the assertion checks after Save.
        for (row in listOf("Activer le mode enfants", "FILMS", "Enregistrer")) {
            dialogNode(row)!!.config[SemanticsActions.RequestFocus].action!!.invoke()
            ComposeTestSupport.idle(1)
            // last() sends the keys to the most recently shown dialog, which is the settings one.
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) dialogs().last().dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER))
            ComposeTestSupport.idle()
        }
        assertEquals(false to emptySet<String>(), vm.isKidsModeEnabled.value to vm.allowedKidsSections.value)
    }

    @Test
    fun yesInTheManualUpdateDialogRunsAnUpdateToItsEnd() {
        val vm = session.loggedIn()
        val activity = home(vm)
        ComposeTestSupport.click(activity, "Update")
        dialogClick("Oui")
        // Two waits: progress first reaches 100, then the dialog closes and the state returns to
        // Idle. Together they show the update ran to its end.
        waitFor { (vm.manualUpdateState.value as? ManualUpdateState.InProgress)?.progress == 100 }
        waitFor { dialogs().isEmpty() && vm.manualUpdateState.value == ManualUpdateState.Idle }
        assertTrue(vm.movies.value.isNotEmpty())
    }

    @Test
    fun movingFocusToAnotherCardPlaysTheDownloadedSound() {
        // Port 0 makes the local server pick a free port. It serves 256 zero bytes at /nav.wav.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/nav.wav") { it.sendResponseHeaders(200, 256); it.responseBody.use { body -> body.write(ByteArray(256)) } }
            start()
        }
        val url = "http://localhost:${server.address.port}/nav.wav"
        val configDoc = FirebaseFirestore.getInstance().collection("app_config").document("main_config")
        // The system property firestore.data names a JSON file of stored documents; main_config is
        // rebuilt from it.
        val stored = JSONObject(File(System.getProperty("firestore.data")).readText()).getJSONObject("app_config").getJSONObject("main_config")
        // JSONArray values become Lists, so the map holds plain values for set.
        val config = stored.keys().asSequence().associateWith { key -> stored.get(key).let { if (it is JSONArray) List(it.length(), it::get) else it } }
        // Overwrites main_config with ui_sound_url added. The finally block writes the original
        // map back.
        configDoc.set(config + ("ui_sound_url" to url))
        try {
            val vm = session.loggedIn()
            val activity = home(vm)
            // The sound is expected at a cache path built from the absolute hash of the URL. A
            // length of 256 means the whole body has been written.
            val sound = File(activity.cacheDir, "ui_sounds/nav_sound_${abs(url.hashCode())}.wav")
            waitFor { sound.length() == 256L }
            // Robolectric's SoundPool never reports a finished load by itself; a device's does.
            val field = FocusSoundManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
            val pool = shadowOf(field.get(FocusSoundManager) as SoundPool)
            pool.notifyPathLoaded(sound.absolutePath, true)
            // Clears any plays recorded before the key press, so the assertion counts only the
            // focus move.
            pool.clearPlayed()

            // DPAD_RIGHT moves focus from DIRECT to the FILMS card, which records the key
            // "MOVIES".
            ComposeTestSupport.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
            waitFor { vm.lastFocusedHomeCategory.value == "MOVIES" }
            assertTrue(pool.wasPathPlayed(sound.absolutePath))
        } finally {
            // Runs even when the test fails, so the next test sees the stored config without the
            // sound URL.
            configDoc.set(config)
            server.stop(0)
        }
    }

}
