/*
 * Shows a full-screen notification view: a black base, the app background image on top of it, the
 * notification image over that when one is set, and a round back button in the top-start corner.
 * The app config is read from the view model as Compose state, so a new image URL redraws the
 * screen. The system back key and the button both call the same onBack.
 */
package com.example.ui.screens

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.example.R
import com.example.ui.common.goldPrimary
import com.example.ui.common.tvClickable
import com.example.ui.viewmodel.MainViewModel

@Composable
fun NotificationFullScreen(
    viewModel: MainViewModel,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    // Portrait uses the smaller values below: 16dp padding, a 44dp button and a 22dp icon, against
    // 24dp, 50dp and 26dp otherwise.
    val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
    val appConfig by viewModel.appConfig.collectAsState()
    // Trimming strips surrounding spaces before the URL goes to the image loader, and a
    // whitespace-only value counts as no image.
    val imageUrl = appConfig.notificationImageUrl.trim()

    // While this screen is in the composition, the system back press goes to onBack instead of the
    // default handling.
    BackHandler { onBack() }

    // Box children are drawn in order, so each image covers what comes before it, and the black
    // fill shows wherever no image has been drawn.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // A blank backgroundUrl falls back to the bundled drawable, since the model accepts either
        // a URL string or a resource id.
        AsyncImage(
            model = appConfig.backgroundUrl.ifBlank { R.drawable.bg_home },
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // With Crop at full size, the notification image fully covers the background once it has
        // loaded.
        if (imageUrl.isNotBlank()) {
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // The same interaction source is passed to focusable and tvClickable, so backFocused
        // follows the button's own focus and switches its colours, border and icon tint.
        val backSource = remember { MutableInteractionSource() }
        val backFocused by backSource.collectIsFocusedAsState()
        // zIndex 20 keeps the button drawn above both images.
        Card(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(if (isPortrait) 16.dp else 24.dp)
                .size(if (isPortrait) 44.dp else 50.dp)
                .zIndex(20f)
                .focusable(interactionSource = backSource)
                .tvClickable(interactionSource = backSource, onClick = onBack),
            shape = CircleShape,
            colors = CardDefaults.cardColors(
                containerColor = if (backFocused) Color(0xFF382A12) else Color(0xCC0F0F14)
            ),
            border = BorderStroke(
                width = if (backFocused) 2.dp else 1.dp,
                color = if (backFocused) Color(0xFFFFD700) else Color(0xFFFFD700).copy(alpha = 0.6f)
            )
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Retour",
                    tint = if (backFocused) Color.White else goldPrimary,
                    modifier = Modifier.size(if (isPortrait) 22.dp else 26.dp)
                )
            }
        }
    }
}
