package com.example

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.screens.AdhanPlayerScreen
import com.example.ui.screens.LoginScreen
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
    val activity = LocalContext.current as? Activity

    BackHandler {
        if (!viewModel.navigateBack()) activity?.finish()
    }

    when (currentScreen) {
        Screen.LOGIN -> LoginScreen(viewModel)
        Screen.PLAYER -> VideoPlayerScreen(viewModel)
        Screen.ADHAN_PLAYER -> AdhanPlayerScreen(viewModel)
        // TODO(issue 16): every other screen -> MainCinemaLayout(viewModel)
        else -> Box(Modifier.fillMaxSize().background(Color.Black))
    }
}
