package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.ui.screens.web.VirtualMouseWebViewScreen
import com.example.ui.screens.web.WebMode
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.Screen

/**
 * By default Back returns to the home screen; callers pass onBack to go elsewhere.
 */
@Composable
fun MatchesScreen(
    viewModel: MainViewModel,
    onBack: () -> Unit = { viewModel.navigateTo(Screen.HOME) }
) {
    VirtualMouseWebViewScreen(
        viewModel,
        WebMode.MATCHES,
        viewModel.getMatchWebUrl(),
        onBack
    )
}
