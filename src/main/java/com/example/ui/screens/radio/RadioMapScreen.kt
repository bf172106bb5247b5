/*
 * Wires up the radio tab. The radio view model comes from the composition's ViewModel store unless
 * one is passed in, and each time the screen enters, the content gets a freshly remembered player.
 */
package com.example.ui.screens.radio

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.RadioMapViewModel

/** The radio tab of MainCinemaLayout; its state lives in RadioMapViewModel. */
@Composable
fun RadioMapScreen(viewModel: MainViewModel, onReturnHome: () -> Unit, radioViewModel: RadioMapViewModel = viewModel()) {
    RadioMapContent(radioViewModel, onReturnHome, rememberRadioPlayer())
}
