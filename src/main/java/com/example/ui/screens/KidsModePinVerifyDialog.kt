/*
 * Gates an action behind a numeric PIN shown in a dialog. Input is reduced to digits and cut to
 * the PIN's length. The check runs on every change once that length is reached, so no confirm step
 * is needed. A wrong entry clears the field and launches shakeAccessDenied in the remembered scope
 * with shakeOffset and isAccessDenied. The card reads shakeOffset as a horizontal translation, and
 * isAccessDenied turns the border, the lock icon and the message red.
 */
package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.ui.common.GoldPrimary
import com.example.ui.common.Locales
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Asks for the kids-mode PIN. The typed code is checked once it is as long as pin: the right one
 * calls onVerified, a wrong one shakes the dialog (shakeAccessDenied), shows the refusal and clears
 * the field. Cancel or Back call onDismiss.
 */
@Composable
fun KidsModePinVerifyDialog(
    pin: String,
    title: String,
    subtitle: String,
    lang: String,
    onVerified: () -> Unit,
    onDismiss: () -> Unit
) {
    // Plain MutableState objects, read and written through .value, so shakeAccessDenied can be
    // handed the holder itself.
    val typed = remember { mutableStateOf("") }
    val isAccessDenied = remember { mutableStateOf(false) }
    // Starts at 0, so the card rests untranslated until a shake moves it.
    val shakeOffset = remember { Animatable(0f) }
    // A scope tied to this composition, so a running shake is cancelled when the dialog leaves
    // composition.
    val scope = rememberCoroutineScope()
    val fieldRequester = remember { FocusRequester() }

    // Runs once on entry. The 100ms delay gives the dialog's content time to attach its focus
    // requester, and runCatching covers the case where it is still not attached.
    LaunchedEffect(Unit) {
        // Without a PIN there is nothing to ask.
        if (pin.isEmpty()) onVerified()
        delay(100)
        runCatching { fieldRequester.requestFocus() }
    }

    // A Dialog raises onDismissRequest on Back or on a tap outside the card, so both end in
    // onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        // The translation is read inside the graphicsLayer block, so each animation frame updates
        // the layer without recomposing the card.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .graphicsLayer { translationX = shakeOffset.value },
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF14141E)),
            border = BorderStroke(1.5.dp, if (isAccessDenied.value) Color(0xFFFF3333) else GoldBorderColor)
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Icon(
                    Icons.Default.Lock,
                    contentDescription = null,
                    tint = if (isAccessDenied.value) Color(0xFFFF3333) else GoldPrimary,
                    modifier = Modifier.size(40.dp)
                )
                Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = Color.LightGray, fontSize = 13.sp, textAlign = TextAlign.Center)
                // With pin 1234, typing 12a3 keeps 123 and nothing is checked yet. 1234 calls
                // onVerified, and 1235 clears the field and shakes. A pasted 123456 is cut to 1234
                // before the check. An empty pin never reaches the check here.
                OutlinedTextField(
                    value = typed.value,
                    onValueChange = { input ->
                        typed.value = input.filter { it.isDigit() }.take(pin.length)
                        if (typed.value.length == pin.length && pin.isNotEmpty()) {
                            if (typed.value == pin) {
                                onVerified()
                            } else {
                                typed.value = ""
                                scope.launch { shakeAccessDenied(shakeOffset, isAccessDenied) }
                            }
                        }
                    },
                    label = { Text("PIN") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth().focusRequester(fieldRequester)
                )
                // "ar" and "en" get their own texts; every other language gets the third one.
                if (isAccessDenied.value) {
                    Text(
                        text = when (lang) {
                            "ar" -> "رمز PIN غير صحيح"
                            "en" -> "Wrong PIN"
                            else -> "Code PIN incorrect"
                        },
                        color = Color(0xFFFF3333),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The Cancel row reuses KidsSettingsRow from the settings dialog, with a key
                // handler built around onDismiss.
                KidsSettingsRow(Modifier.fillMaxWidth(0.6f), PinVerifyDismissKeyHandler(onDismiss), centered = true) {
                    Text(Locales.string("cancel", lang), color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
