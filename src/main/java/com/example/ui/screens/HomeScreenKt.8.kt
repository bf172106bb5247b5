package com.example.ui.screens

import android.app.Activity
import android.content.Context
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.goldPrimary
import kotlin.system.exitProcess

@Composable
fun ColumnScope.OuiButtonContent(btnOui: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(btnOui, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

private val GoldBorderColor = Color(0xFFFFD700)

@Composable
fun AutoUpdateCard(isPortrait: Boolean, autoUpdateProgress: State<Int>, lang: State<String>) {
    val shape = RoundedCornerShape(18.dp)
    val colors = CardDefaults.cardColors(containerColor = Color(0xFF14141E))
    val stroke = BorderStroke(1.5.dp, GoldBorderColor)

    Card(
        modifier = Modifier
            .fillMaxWidth(if (isPortrait) 0.95f else 0.58f)
            .padding(16.dp),
        shape = shape,
        colors = colors,
        border = stroke,
    ) {
        AutoUpdateCardContent(autoUpdateProgress, lang, this)
    }
}

@Composable
fun AutoUpdateCardContent(autoUpdateProgress: State<Int>, lang: State<String>, scope: ColumnScope) {
    // Makes the passed ColumnScope the receiver so the ColumnScope extension below can be called.
    with(scope) {
        AutoUpdateContent(scope, autoUpdateProgress, lang)
    }
}

@Composable
fun ColumnScope.AutoUpdateContent(scope: ColumnScope, autoUpdateProgress: State<Int>, lang: State<String>) {
    Column(
        modifier = Modifier.padding(22.dp).fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = Targets.STR_UPDATE_TITLE, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)

        Spacer(modifier = Modifier.height(18.dp))

        // Clamps the input so that both the bar and the label stay within 0–100. For example, 130
        // shows as 100% and -5 shows as 0%.
        val progress = autoUpdateProgress.value.coerceIn(0, 100)
        // The bar moves toward progress / 100f on a spring instead of jumping there. For example,
        // 45 gives a target of 0.45.
        val progressAnimated by animateFloatAsState(
            targetValue = progress / 100f,
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioMediumBouncy,
                stiffness = Spring.StiffnessLow
            ),
            label = "vendor progress"
        )

        LinearProgressIndicator(
            progress = { progressAnimated },
            modifier = Modifier.fillMaxWidth().height(14.dp).clip(RoundedCornerShape(8.dp)),
            color = Color.Cyan,
            trackColor = Color.DarkGray
        )

        Spacer(modifier = Modifier.height(10.dp))
        // The label uses the clamped integer and not the animated value, so the number changes at
        // once while the bar is still moving.
        Text(text = "$progress%", color = Color.Cyan, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(6.dp))
        Text(text = Targets.STR_UPDATE_SUBTITLE, color = Color.LightGray, fontSize = 13.sp)
    }
}

@Composable
fun ColumnScope.NonButtonContent(btnNon: String, isNonFocused: State<Boolean>) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // While "Non" has focus, its label uses the gold colour and bold weight.
        val textColor = if (isNonFocused.value) goldPrimary else Color.White
        val weight = if (isNonFocused.value) FontWeight.Bold else FontWeight.Medium
        Text(btnNon, color = textColor, fontSize = 14.sp, fontWeight = weight, maxLines = 1)
    }
}

fun exitApp(context: Context, showExitConfirmDialog: MutableState<Boolean>) {
    // The dialog flag is cleared before the tasks are finished and the process exits.
    showExitConfirmDialog.value = false
    (context as? Activity)?.finishAffinity()
    // This ends the process with status 0 whether or not the context was an Activity. Any cast
    // that fails only skips the finishAffinity step.
    exitProcess(0)
}

fun noOp() {
    // no-op
}
