package com.example.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.ui.common.goldPrimary
import com.example.ui.viewmodel.MainViewModel

// Closes the manual update dialog and clears the view model's manual update state.
fun dismissManualUpdateDialog(viewModel: MainViewModel, showManualUpdateDialog: MutableState<Boolean>) {
    showManualUpdateDialog.value = false
    viewModel.resetManualUpdateState()
}

// Starts the manual content update once the user confirms.
fun confirmManualUpdate(viewModel: MainViewModel) {
    viewModel.performManualContentUpdate()
}

@Composable
fun ColumnScope.nonFocusedButton(btnNon: String, isNonFocused: State<Boolean>) {
    // Filling the space given and centring keeps the label in the middle at any button size.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Reading isNonFocused.value here recomposes the label whenever focus changes; it turns
        // gold and bold only while focused.
        Text(
            text = btnNon,
            color = if (isNonFocused.value) goldPrimary else Color.White,
            fontSize = 14.sp,
            fontWeight = if (isNonFocused.value) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1
        )
    }
}

@Composable
fun ColumnScope.ouiButton(btnOui: String, isOuiFocused: State<Boolean>) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = btnOui,
            color = if (isOuiFocused.value) Color.Black else goldPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

@Composable
fun ColumnScope.closeButton(btnClose: String, isErrCloseFocused: State<Boolean>) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Focus changes only the colour here; the weight stays bold either way.
        Text(
            text = btnClose,
            color = if (isErrCloseFocused.value) goldPrimary else Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
