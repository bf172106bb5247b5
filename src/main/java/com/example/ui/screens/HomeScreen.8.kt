package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.ui.common.goldPrimary
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.Screen

@Composable
private fun SubscriptionDetailRow(label: String, value: String) {
    // SpaceBetween pins the label to the start edge and the value to the end edge. Vertical
    // centering keeps both aligned if their heights differ.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, color = Color.Gray, fontSize = 13.sp)
        // The value is set apart from the gray label by color and weight only, at the same size.
        Text(text = value, color = goldPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

// Routes to the callback when one is given, otherwise to the matching screen; unknown targets open the live screen.
private fun handleCategoryNavigation(target: String, onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) {
    // A given callback takes the raw target unchanged, so unknown targets reach it without the
    // LIVE fallback below.
    if (onNavigate != null) {
        onNavigate(target)
    } else {
        // Matching is exact and case-sensitive, so "movies" falls through to the LIVE screen.
        when (target) {
            "MOVIES" -> viewModel.navigateTo(Screen.MOVIES)
            "SERIES" -> viewModel.navigateTo(Screen.SERIES)
            "NETFLIX" -> viewModel.navigateTo(Screen.NETFLIX)
            "ADHAN_SETTINGS" -> viewModel.navigateTo(Screen.ADHAN_SETTINGS)
            "SHAHID_VIP" -> viewModel.navigateTo(Screen.SHAHID_VIP)
            "WEB_EDUCATION" -> viewModel.navigateTo(Screen.WEB_EDUCATION)
            "WEB_ARABIC" -> viewModel.navigateTo(Screen.WEB_ARABIC)
            "WEB_CINEMA" -> viewModel.navigateTo(Screen.WEB_CINEMA)
            "YOUTUBE" -> viewModel.navigateTo(Screen.YOUTUBE)
            "KIDS" -> viewModel.navigateTo(Screen.KIDS)
            "LIVE" -> viewModel.navigateTo(Screen.LIVE)
            "QURAN" -> viewModel.navigateTo(Screen.QURAN)
            "RADIO" -> viewModel.navigateTo(Screen.RADIO)
            "MATCHES" -> viewModel.navigateTo(Screen.MATCHES)
            else -> viewModel.navigateTo(Screen.LIVE)
        }
    }
}
