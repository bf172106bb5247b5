package com.example.ui.screens

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.goldPrimary
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.ManualUpdateState

private val GoldBorderColor = Color(0xFFFFD700)

/**
 * The ColumnScope receiver means this can only be called from inside a Column. Its content is laid
 * out in its own nested Column.
 */
@Composable
fun ColumnScope.autoUpdateLoadingContent(
    autoUpdateProgressDelegate: State<Int>,
    langDelegate: State<String>
) {
    val autoUpdateProgress by autoUpdateProgressDelegate
    val lang by langDelegate
    Column(
        modifier = Modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // One full turn every 1200 ms. Linear easing with Restart keeps the speed constant, so the
        // jump from 360 back to 0 looks seamless.
        val t = rememberInfiniteTransition(label = "auto_update_rot")
        val rotation by t.animateFloat(
            initialValue = 0f, targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart),
            label = "auto_icon_rot"
        )
        Icon(
            Icons.Default.Sync,
            contentDescription = "Loading",
            modifier = Modifier.size(48.dp).rotate(rotation),
            tint = goldPrimary
        )
        Text(
            text = "Loading.....",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "${autoUpdateProgress}%",
            color = goldPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black
        )
        // Progress is clamped to 1..100 before scaling, so 0 still draws a 1% sliver (0.01) and
        // 150 fills the bar (1.0), while the text above shows the raw value. The 300 ms tween
        // smooths jumps between reported values.
        val animatedProgress by animateFloatAsState(
            targetValue = (autoUpdateProgress.coerceIn(1, 100) / 100f),
            animationSpec = tween(300),
            label = "auto_progress_anim"
        )
        // The lambda form of the indicator's progress reads the animated value when the indicator
        // needs it, not when this lambda is created.
        val animatedProgressProvider = { animatedProgress }
        LinearProgressIndicator(
            progress = animatedProgressProvider,
            modifier = Modifier.fillMaxWidth().height(10.dp).clip(RoundedCornerShape(5.dp)),
            color = goldPrimary,
            trackColor = Color(0xFF282836)
        )
        // Any language other than "ar" or "en", including an empty one, gets the French message.
        val msg = if (lang == "ar") "يرجى الانتظار وعدم إغلاق التطبيق"
                  else if (lang == "en") "Please wait, do not close the app"
                  else "Veuillez patienter, ne quittez pas l'application"
        Text(msg, color = Color.Gray, fontSize = 11.sp, textAlign = TextAlign.Center)
    }
}

/**
 * This hides the dialog and resets the view model's manual-update state even while an update is
 * running. dismissManualUpdateDialogUnlessUpdating skips both steps in that case.
 */
fun dismissManualUpdateDialog(
    viewModel: MainViewModel,
    showManualUpdateDialogDelegate: MutableState<Boolean>
) {
    var showManualUpdateDialog by showManualUpdateDialogDelegate
    showManualUpdateDialog = false
    viewModel.resetManualUpdateState()
}

// Same as dismissManualUpdateDialog, but ignored while an update is running
fun dismissManualUpdateDialogUnlessUpdating(
    isUpdating: Boolean,
    viewModel: MainViewModel,
    showManualUpdateDialogDelegate: MutableState<Boolean>
) {
    if (!isUpdating) {
        var showManualUpdateDialog by showManualUpdateDialogDelegate
        showManualUpdateDialog = false
        viewModel.resetManualUpdateState()
    }
}

@Composable
private fun manualUpdateCardContent(
    isPortrait: Boolean,
    delegate: MutableState<Boolean>,
    viewModel: MainViewModel,
    manualUpdateStateDelegate: State<ManualUpdateState>,
    langDelegate: State<String>,
    errorFocusRequester: FocusRequester,
    confirmFocusRequester: FocusRequester
) {
    // The card takes 95% of the width in portrait and 58% in landscape.
    Card(
        modifier = Modifier
            .fillMaxWidth(if (isPortrait) 0.95f else 0.58f)
            .padding(16.dp),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF14141E)),
        border = BorderStroke(1.5.dp, GoldBorderColor)
    ) {
        manualUpdateCardBody(
            errorFocusRequester,
            delegate,
            viewModel,
            manualUpdateStateDelegate,
            langDelegate,
            confirmFocusRequester
        )
    }
}
