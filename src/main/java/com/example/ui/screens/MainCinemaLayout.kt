/*
 * Hosts the app's main tabbed area. It copies the view model's current screen into a local tab
 * string, picks the content by that string, and keeps the two in step whichever side changes
 * first. Moves made from the UI (HomeScreen's onNavigate and every returnToHome callback) set the
 * local tab at once and then tell the view model. Moves started in the view model come back
 * through a LaunchedEffect keyed on the screen. A Back handler and an optional favourites title
 * bar frame the content, and DetailsOverlay is drawn last, on top of everything.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.tvFocusHighlight
import com.example.ui.screens.radio.RadioMapScreen
import com.example.ui.screens.web.VirtualMouseWebViewScreen
import com.example.ui.screens.web.WebMode
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.Screen

/**
 * Fills the screen with a black box whose content is chosen by the local tab. The only input is
 * the shared view model, which both drives the tab and receives every navigation request.
 */
@Composable
fun MainCinemaLayout(viewModel: MainViewModel) {
    // Collected as Compose state, so each new screen value recomposes this layout and restarts the
    // LaunchedEffect keyed on it.
    val currentScreen by viewModel.currentScreen.collectAsState()
    
    // Active tab is kept locally and can also be changed directly from HomeScreen. It starts from the
    // current screen (every screen routed here has the tab of its name), so a layout composed anew
    // after the player shows its tab, and that tab's Back handlers, from the first frame.
    val activeTabState = remember { mutableStateOf(currentScreen.name) }
    
    // Sync with the ViewModel's current screen
    LaunchedEffect(currentScreen) {
        // Each listed screen maps to the tab of the same name. For example, Screen.SERIES sets
        // "SERIES". Any other screen falls to else and leaves the tab unchanged, so the last shown
        // tab stays on screen. The effect runs after the composition that saw the new screen, so
        // the content switches on the following recomposition.
        when (currentScreen) {
            Screen.HOME -> activeTabState.value = "HOME"
            Screen.LIVE -> activeTabState.value = "LIVE"
            Screen.MOVIES -> activeTabState.value = "MOVIES"
            Screen.SERIES -> activeTabState.value = "SERIES"
            Screen.RADIO -> activeTabState.value = "RADIO"
            Screen.QURAN -> activeTabState.value = "QURAN"
            Screen.KIDS -> activeTabState.value = "KIDS"
            Screen.MATCHES -> activeTabState.value = "MATCHES"
            Screen.FAVORITES -> activeTabState.value = "FAVORITES"
            Screen.ADHAN_SETTINGS -> activeTabState.value = "ADHAN_SETTINGS"
            Screen.WEB_ARABIC -> activeTabState.value = "WEB_ARABIC"
            Screen.WEB_CINEMA -> activeTabState.value = "WEB_CINEMA"
            Screen.WEB_EDUCATION -> activeTabState.value = "WEB_EDUCATION"
            Screen.YOUTUBE -> activeTabState.value = "YOUTUBE"
            Screen.NETFLIX -> activeTabState.value = "NETFLIX"
            Screen.SHAHID_VIP -> activeTabState.value = "SHAHID_VIP"
            Screen.NOTIFICATION -> activeTabState.value = "NOTIFICATION"
            Screen.SLEEP_MODE -> activeTabState.value = "SLEEP_MODE"
            else -> {}
        }
    }

    // Sets the local tab before calling navigateTo, so home shows at once instead of waiting for
    // the effect above. The same lambda is the return or back callback for most sub-screens, the
    // favourites back button and the Back handler.
    val returnToHome = {
        activeTabState.value = "HOME"
        viewModel.navigateTo(Screen.HOME)
    }

    // BACK returns to home, except on the home, kids and sleep mode tabs
    BackHandler(enabled = activeTabState.value != "HOME" && activeTabState.value != "KIDS" && activeTabState.value != "SLEEP_MODE") {
        // The enabled flag reads activeTabState during composition, so it is recomputed whenever
        // the tab changes. On HOME, KIDS and SLEEP_MODE this handler is off, and Back goes to
        // whichever other handler is active.
        returnToHome()
    }

    // Sets the tab first, then sends the matching Screen to the view model. An unknown string has
    // no branch here, so only the local tab changes. For example, "FOO" leaves the view model
    // where it was, and the content's else branch shows HomeScreen.
    val onNavigate: (String) -> Unit = { tab ->
        activeTabState.value = tab
        when (tab) {
            "MOVIES" -> viewModel.navigateTo(Screen.MOVIES)
            "SERIES" -> viewModel.navigateTo(Screen.SERIES)
            "NETFLIX" -> viewModel.navigateTo(Screen.NETFLIX)
            "ADHAN_SETTINGS" -> viewModel.navigateTo(Screen.ADHAN_SETTINGS)
            "SHAHID_VIP" -> viewModel.navigateTo(Screen.SHAHID_VIP)
            "NOTIFICATION" -> viewModel.navigateTo(Screen.NOTIFICATION)
            "WEB_EDUCATION" -> viewModel.navigateTo(Screen.WEB_EDUCATION)
            "WEB_ARABIC" -> viewModel.navigateTo(Screen.WEB_ARABIC)
            "WEB_CINEMA" -> viewModel.navigateTo(Screen.WEB_CINEMA)
            "YOUTUBE" -> viewModel.navigateTo(Screen.YOUTUBE)
            "HOME" -> viewModel.navigateTo(Screen.HOME)
            "KIDS" -> viewModel.navigateTo(Screen.KIDS)
            "LIVE" -> viewModel.navigateTo(Screen.LIVE)
            "QURAN" -> viewModel.navigateTo(Screen.QURAN)
            "RADIO" -> viewModel.navigateTo(Screen.RADIO)
            "SLEEP_MODE" -> viewModel.navigateTo(Screen.SLEEP_MODE)
            "FAVORITES" -> viewModel.navigateTo(Screen.FAVORITES)
            "MATCHES" -> viewModel.navigateTo(Screen.MATCHES)
        }
    }

    // The Box stacks its children in order, so DetailsOverlay, placed after the Column, draws over
    // both the title bar and the content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Content routed by the local tab state
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the favourites tab gets this 48dp bar. The content box below takes the
            // remaining height through its weight, so it shrinks by the bar's height here and
            // fills the column on every other tab.
            if (activeTabState.value == "FAVORITES") {
                // Favorites Title bar
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(Color(0xFF121216))
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Clicking does the same as Back on this tab: it resets the local tab and
                    // sends the view model home.
                    IconButton(
                        onClick = returnToHome,
                        modifier = Modifier.tvFocusHighlight()
                    ) {
                        // The contentDescription gives the icon-only button a spoken label for
                        // accessibility services.
                        Icon(imageVector = AppIcons.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                    // Keeps 8dp between the back button and the title text.
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "المفضلة",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Sub Layout Content Area
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(Color.Black),
                contentAlignment = Alignment.TopStart
            ) {
                // Each tab string picks one screen. Web sections read their address from
                // getWebSectionUrl with a section key and a fallback address, while three sections
                // read a fixed property on the view model. LIVE, MOVIES, SERIES and FAVORITES get
                // no return callback and go home only through this layout's Back handler or, for
                // favourites, the title bar button. Any unmatched string shows HomeScreen with
                // onNavigate, so it can still navigate.
                when (activeTabState.value) {
                    "HOME" -> HomeScreen(
                        viewModel = viewModel,
                        onNavigate = { tab -> onNavigate(tab) }
                    )
                    "MOVIES" -> MoviesScreen(
                        viewModel = viewModel
                    )
                    "QURAN" -> QuranScreen(
                        viewModel = viewModel,
                        onReturnHome = returnToHome
                    )
                    "RADIO" -> RadioMapScreen(
                        viewModel = viewModel,
                        onReturnHome = returnToHome
                    )
                    "FAVORITES" -> FavoritesScreen(
                        viewModel = viewModel
                    )
                    "WEB_EDUCATION" -> VirtualMouseWebViewScreen(
                        viewModel = viewModel,
                        mode = WebMode.EDUCATION,
                        url = viewModel.getWebSectionUrl("WEB_EDUCATION", "https://www.dzexams.com/"),
                        onBack = returnToHome
                    )
                    "WEB_ARABIC" -> VirtualMouseWebViewScreen(
                        viewModel = viewModel,
                        mode = WebMode.ARABIC,
                        url = viewModel.getWebSectionUrl("WEB_ARABIC", "https://onlyflix.to/"),
                        onBack = returnToHome
                    )
                    "WEB_CINEMA" -> VirtualMouseWebViewScreen(
                        viewModel = viewModel,
                        mode = WebMode.CINEMA,
                        url = viewModel.getWebSectionUrl("WEB_CINEMA", "https://www.sakmad.com/"),
                        onBack = returnToHome
                    )
                    "YOUTUBE" -> VirtualMouseWebViewScreen(
                        viewModel = viewModel,
                        mode = WebMode.YOUTUBE,
                        url = viewModel.youtubeUrl,
                        onBack = returnToHome
                    )
                    "NETFLIX" -> VirtualMouseWebViewScreen(
                        viewModel = viewModel,
                        mode = WebMode.NETFLIX,
                        url = viewModel.netflixUrl,
                        onBack = returnToHome
                    )
                    "ADHAN_SETTINGS" -> AdhanSettingsScreen(
                        viewModel = viewModel,
                        onReturnHome = returnToHome
                    )
                    "SHAHID_VIP" -> VirtualMouseWebViewScreen(
                        viewModel = viewModel,
                        mode = WebMode.SHAHID_VIP,
                        url = viewModel.shahidVipUrl,
                        onBack = returnToHome
                    )
                    "NOTIFICATION" -> NotificationFullScreen(
                        viewModel = viewModel,
                        onBack = returnToHome
                    )
                    "KIDS" -> KidsScreen(
                        viewModel = viewModel,
                        onReturnHome = returnToHome
                    )
                    "SLEEP_MODE" -> SleepModeScreen(
                        viewModel = viewModel,
                        onBack = returnToHome
                    )
                    "MATCHES" -> MatchesScreen(
                        viewModel = viewModel,
                        onReturnHome = returnToHome
                    )
                    "LIVE" -> LiveScreen(
                        viewModel = viewModel
                    )
                    "SERIES" -> SeriesScreen(
                        viewModel = viewModel
                    )
                    else -> HomeScreen(viewModel, onNavigate)
                }
            }
        }

        // OVERLAY FULL SCREEN VIEW FOR DETAILS
        DetailsOverlay(viewModel)
    }
}

/** The app's icons by name: the back arrow of the favourites title bar. */
object AppIcons {
    /**
     * An auto-mirrored icon flips horizontally in right-to-left layouts, so the arrow still points
     * toward the leading edge.
     */
    val ArrowBack = Icons.AutoMirrored.Filled.ArrowBack
}
