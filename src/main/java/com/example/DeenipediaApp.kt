/*
 * Routes the whole UI by state: whatever sets currentScreen in the view model decides which screen
 * composes here. A BackHandler registered by a shown screen is added after this root one, so it
 * takes Back first.
 */
package com.example

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.screens.AdhanPlayerScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.MainCinemaLayout
import com.example.ui.screens.VideoPlayerScreen
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.Screen

/**
 * The app's root: the activity's MainViewModel (the instance MainActivity's ViewModelProvider
 * gets) and the screen for viewModel.currentScreen. Back that no screen takes goes through
 * navigateBack; when that has nowhere to go, the activity finishes.
 */
@Composable
fun DeenipediaApp() {
    val viewModel: MainViewModel = viewModel()
    val currentScreen by viewModel.currentScreen.collectAsState()
    // Null when the composition's context is not an Activity; then a Back that navigateBack
    // refuses does nothing.
    val activity = LocalContext.current as? Activity

    BackHandler {
        if (!viewModel.navigateBack()) activity?.finish()
    }

    when (currentScreen) {
        Screen.LOGIN -> LoginScreen(viewModel)
        Screen.PLAYER -> VideoPlayerScreen(viewModel)
        Screen.ADHAN_PLAYER -> AdhanPlayerScreen(viewModel)
        else -> MainCinemaLayout(viewModel)
    }
}
