package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.ui.screens.web.VirtualMouseWebViewScreen
import com.example.ui.screens.web.WebMode
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.Screen

/**
 * By default Back returns to the home screen; callers pass onReturnHome to go elsewhere.
 */
@Composable
fun MatchesScreen(
    viewModel: MainViewModel,
    onReturnHome: () -> Unit = { viewModel.navigateTo(Screen.HOME) }
) {
    VirtualMouseWebViewScreen(
        viewModel,
        WebMode.MATCHES,
        viewModel.getMatchWebUrl(),
        onReturnHome
    )
}
