/*
 * Holds fixed icon lambdas for the radio map screen, each drawing a Material icon at a set size
 * and tint for use as a composable slot.
 */
package com.example.ui.screens.radio

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.common.GoldPrimary

/**
 * Because this is an object, each lambda is built once and the same instance is reused.
 */
object ComposableSingletonsRadioMapScreen {
    internal val previousIcon: @Composable () -> Unit = {
        Icon(Icons.Default.SkipPrevious, "Précédent", Modifier.size(20.dp), Color.White)
    }

    /**
     * Uses the same 20 dp size and white tint as previousIcon.
     */
    internal val nextIcon: @Composable () -> Unit = {
        Icon(Icons.Default.SkipNext, "Suivant", Modifier.size(20.dp), Color.White)
    }

    /**
     * Smaller and gold-tinted, unlike the two white skip icons.
     */
    internal val returnHomeIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour", Modifier.size(18.dp), GoldPrimary)
    }
}
