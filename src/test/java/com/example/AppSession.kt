/*
 * JUnit rule giving each test view models backed by the local IPTV panel. before() starts the
 * panel, and view models made through viewModel() or the login helpers are recorded so after() can
 * cancel their scopes once hosted screens end. withContent builds on loggedIn, and both block in
 * waitUntil, which drives the main looper because Robolectric runs posted main-thread work only
 * when idled.
 */
package com.example

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.example.stubs.IptvPanel
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.Screen
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.cancel
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * Shared setup for tests through the real view model: the panel stand-in running, accounts the test
 * adds, MainViewModel instances (their coroutines cancelled after the test) and a wait that runs the
 * main looper while IO work finishes. Use as `@get:Rule val session = AppSession()`.
 */
class AppSession : ExternalResource() {
    private val created = mutableListOf<MainViewModel>()
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Unix seconds one year ahead, fixed when the rule is built: 1,700,000,000 now gives
     * 1,731,536,000.
     */
    val nextYear: Long = System.currentTimeMillis() / 1000 + 365 * 24 * 3600

    override fun before() = IptvPanel.ensureStarted()
    override fun after() {
        ComposeTestSupport.endScreens()
        // Cancelling each recorded scope stops coroutines the test left running.
        created.forEach { it.viewModelScope.cancel() }
    }

    fun viewModel(): MainViewModel = MainViewModel(app).also { created += it }

    /** A view model logged in (Screen.HOME) as a panel account this call adds, active until expDate. */
    fun loggedIn(user: String = USER, pass: String = PASS, expDate: Long = nextYear): MainViewModel {
        // The account is added before login so the panel accepts these credentials.
        IptvPanel.addAccount(user, pass, expDate)
        return viewModel().also { vm ->
            vm.login(user, pass)
            waitUntil { vm.currentScreen.value == Screen.HOME }
        }
    }

    /** loggedIn() with the panel's catalogue loaded (loadM3uContent). */
    fun withContent(): MainViewModel = loggedIn().also { vm ->
        vm.loadM3uContent(forceRefresh = true)
        // Waits for movies to be present and loading to be finished, so later checks see a settled
        // state.
        waitUntil { vm.movies.value.isNotEmpty() && !vm.isM3uLoading.value }
    }

    /** Runs the main looper until condition holds; fails after timeoutMs. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each pass runs posted main-looper work before checking; the sleep lets background
            // threads progress.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The deadline is checked after the condition, so one pass always runs even past the
            // timeout.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    companion object {
        const val USER = "viewer"
        const val PASS = "secret"

        /** Runs [block] with a Firestore stand-in document changed by [edit], then puts it back. */
        inline fun withDocument(collection: String, id: String, edit: (MutableMap<String, Any?>) -> Unit, block: () -> Unit) {
            val document = FirebaseFirestore.getInstance().collection(collection).document(id)
            var original: Map<String, Any?> = emptyMap()
            // The listener is removed at once, so original holds only data delivered while it was
            // being added; otherwise it stays empty.
            document.addSnapshotListener { snapshot, _ -> original = snapshot?.data.orEmpty() }.remove()
            document.set(original.toMutableMap().also(edit))
            // finally restores the saved data even when block throws or an assertion fails.
            try { block() } finally { document.set(original) }
        }
    }
}
