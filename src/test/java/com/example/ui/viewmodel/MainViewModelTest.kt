/*
 * Runs the view model in Robolectric against the IPTV panel and Firestore from the stubs.
 * AppSession supplies the view model, either fresh, logged in or with content loaded, plus a
 * waitUntil for state that changes asynchronously. The tests cover login errors, login, logout and
 * activation codes, content counts, filters and favorites, and a manual update going through
 * InProgress back to Idle. They also check that an expired saved session forces a logout.
 */
package com.example.ui.viewmodel

import com.example.AppSession
import com.example.R
import com.example.data.repository.MainServerRepository
import com.example.stubs.IptvPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The view model against the panel and Firestore stand-ins, behind an account each test adds. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    @get:Rule val session = AppSession()

    @Test
    fun loginRefusesThenLogsInAndOut() {
        IptvPanel.addAccount("viewer", "secret", session.nextYear)
        val vm = session.viewModel()
        assertEquals(Screen.LOGIN, vm.currentScreen.value)
        // A space and a zero-width space count as an empty username, and the error is set
        // synchronously, before any wait.
        vm.login(" \u200B", "secret")
        assertEquals(R.string.error_enter_username, vm.loginErrorResId.value)
        vm.login("viewer", "wrong")
        session.waitUntil { vm.loginErrorResId.value == R.string.error_invalid_credentials }

        vm.login("viewer", "secret")
        session.waitUntil { vm.currentScreen.value == Screen.HOME }
        // The saved expiry is the account's exp_date as text, here session.nextYear in Unix
        // seconds.
        assertEquals(listOf("viewer", session.nextYear.toString()), listOf(vm.savedUser.value, vm.savedExpDate.value))

        vm.logout()
        session.waitUntil { vm.currentScreen.value == Screen.LOGIN }
        assertNull(vm.savedUser.value)
        // A view model built after logout also starts on LOGIN, so logout cleared the saved
        // session and not only this view model's state.
        assertEquals(Screen.LOGIN, session.viewModel().currentScreen.value)

        // An activation code goes with the app's default password; the panel's real account is kept.
        IptvPanel.addActivationCode("20250101", "coded_user", "coded_pass", session.nextYear)
        vm.login("20250101")
        session.waitUntil { vm.currentScreen.value == Screen.HOME }
        assertEquals("coded_user", vm.savedUser.value)
    }

    @Test
    fun contentLoadsFiltersAndKeepsFavorites() {
        val vm = session.withContent()
        // Expected counts: 4 live channels, 3 movies, 2 series and 7 categories. The first two
        // live groups are tous and favoris.
        assertEquals(listOf(4, 3, 2, 7), listOf(vm.liveChannels.value.size, vm.movies.value.size, vm.series.value.size, vm.allCategories.value.size))
        assertEquals(listOf("tous", "favoris"), vm.liveGroups.value.take(2).map { it.id })

        vm.selectMovieCategory(vm.allCategories.value.first { it.name == "Family" }.id)
        session.waitUntil { vm.filteredMovies.value.map { it.title } == listOf("The Long Trip") }
        vm.selectMovieCategory("ALL")
        vm.onMovieSearchQueryChanged("ocean")
        session.waitUntil { vm.filteredMovies.value.map { it.title } == listOf("Ocean Deep") }

        vm.toggleFavorite("Ocean Deep", "movie", null, "8.1", "2021", null, null)
        session.waitUntil { vm.favoritesList.value.map { it.title } == listOf("Ocean Deep") }
        // The same call again removes the entry, so toggleFavorite adds or removes depending on
        // whether the title is already a favorite.
        vm.toggleFavorite("Ocean Deep", "movie", null, "8.1", "2021", null, null)
        session.waitUntil { vm.favoritesList.value.isEmpty() }
    }

    @Test
    fun manualUpdateEndsIdleWithTheContent() {
        val vm = session.loggedIn()
        vm.performManualContentUpdate()
        // Waiting for InProgress first makes sure the Idle awaited next is the end of this update,
        // not the state before it began.
        session.waitUntil { vm.manualUpdateState.value is ManualUpdateState.InProgress }
        session.waitUntil { vm.manualUpdateState.value == ManualUpdateState.Idle && !vm.isManualUpdating.value }
        assertEquals(listOf(4, 3, 2), listOf(vm.liveChannels.value.size, vm.movies.value.size, vm.series.value.size))
    }

    @Test
    fun expiredSubscriptionLogsOut() {
        val vm = session.loggedIn()
        assertEquals(true, vm.checkAndEnforceSubscriptionStatus())
        // After the login the account's date passes: the session the app saved now holds a past date.
        MainServerRepository(session.app).saveUserSession(AppSession.USER, AppSession.PASS, (System.currentTimeMillis() / 1000 - 1).toString())
        assertEquals(false, vm.checkAndEnforceSubscriptionStatus())
        session.waitUntil { vm.currentScreen.value == Screen.LOGIN }
        assertEquals(R.string.error_expired, vm.loginErrorResId.value)
        assertNull(vm.savedUser.value)
    }
}
