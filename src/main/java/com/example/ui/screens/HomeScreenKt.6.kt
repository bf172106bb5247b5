package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.goldPrimary
import com.example.ui.viewmodel.MainViewModel

// ─── Language Dialog ──────────────────────────────────────────────────────────

// Content of one language entry card: highlighted when selected or focused.
@Composable
private fun ColumnScope.LanguageOption(name: String, isSelected: Boolean, isLangFocused: State<Boolean>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Being selected and being focused look the same on the text: gold and bold.
        Text(
            text       = name,
            color      = if (isSelected || isLangFocused.value) goldPrimary else Color.White,
            fontSize   = 15.sp,
            fontWeight = if (isSelected || isLangFocused.value) FontWeight.Bold else FontWeight.Medium
        )
        // The check mark shows only for the selected entry, so focus alone never shows it.
        if (isSelected) Icon(
            Icons.Default.Check, contentDescription = "Sélectionné",
            modifier = Modifier.size(20.dp), tint = goldPrimary
        )
    }
}

// Content of the cancel card of the language dialog.
@Composable
private fun ColumnScope.CancelOptionContent(btnCancel: String, isCancelFocused: State<Boolean>) {
    // The label is centered within whatever space the enclosing card gives the box.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text       = btnCancel,
            color      = if (isCancelFocused.value) goldPrimary else Color.White,
            fontSize   = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

// ─── Logout Confirmation Dialog ───────────────────────────────────────────────

@Composable
private fun LogoutConfirmCard(
    lang: String,
    cancelFocusRequester: FocusRequester,
    viewModel: MainViewModel,
    showLogoutConfirmDialog: MutableState<Boolean>
) {
    // The caller owns cancelFocusRequester and can use it to put focus on the cancel button; this
    // one stays local to the logout button.
    val focusRequester = remember { FocusRequester() }
    // These flags mirror each button's focus so that the borders and colors can follow focus,
    // which matters when the dialog is driven by a D-pad instead of touch.
    var isLogoutFocused by remember { mutableStateOf(false) }
    var isCancelFocused by remember { mutableStateOf(false) }

    // When a translation lookup yields empty text, a French default is shown, so the dialog never
    // renders blank labels.
    val title     = getTrans(lang, "logout_confirm_title").ifEmpty { "DÉCONNEXION" }
    val message   = getTrans(lang, "logout_confirm_message").ifEmpty { "Êtes-vous sûr de vouloir vous déconnecter ?" }
    val btnLogout = getTrans(lang, "logout_confirm_btn").ifEmpty { "SE DÉCONNECTER" }
    val btnCancel = getTrans(lang, "cancel").ifEmpty { "ANNULER" }

    // The card takes 88% of the available width, minus 16dp of padding on each side.
    Card(
        modifier = Modifier
            .fillMaxWidth(0.88f)
            .padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF161622)
        ),
        border = BorderStroke(1.5.dp, Color(0xFFFF4444).copy(alpha = 0.8f))
    ) {
        Column(
            modifier  = Modifier.padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icône d'alerte âmbre
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                tint = Color(0xFFFFC107),
                modifier = Modifier.size(42.dp)
            )

            Text(
                text       = title,
                color      = goldPrimary,
                fontSize   = 16.sp,
                fontWeight = FontWeight.Black,
                textAlign  = TextAlign.Center,
                letterSpacing = 1.5.sp
            )

            Text(
                text      = message,
                color     = Color.White,
                fontSize  = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
                fontWeight = FontWeight.Normal
            )

            Spacer(Modifier.height(8.dp))

            // Each button has weight 1f, so the two split the row width equally after the 12dp
            // gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The logout button gets a white border only while focused. Without focus it has
                // no border at all.
                Button(
                    onClick = {
                        viewModel.logout()
                        showLogoutConfirmDialog.value = false
                    },
                    modifier = Modifier.weight(1f).onFocusChanged { isLogoutFocused = it.isFocused }
                        .focusRequester(focusRequester).focusable().then(Modifier),
                    colors = ButtonDefaults.buttonColors(containerColor = goldPrimary, contentColor = Color(0xFF1A1A1A)),
                    shape = RoundedCornerShape(10.dp),
                    border = if (isLogoutFocused) BorderStroke(1.5.dp, Color.White) else null
                ) {
                    Text(text = btnLogout, fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
                }

                // When focused, the cancel border goes from 1dp in the outline color to 1.5dp in
                // gold.
                OutlinedButton(
                    onClick = { showLogoutConfirmDialog.value = false },
                    modifier = Modifier.weight(1f).onFocusChanged { isCancelFocused = it.isFocused }
                        .focusRequester(cancelFocusRequester).focusable().then(Modifier),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.onSurfaceVariant),
                    shape = RoundedCornerShape(10.dp),
                    border = BorderStroke(if (isCancelFocused) 1.5.dp else 1.dp,
                        if (isCancelFocused) goldPrimary else MaterialTheme.colorScheme.outline)
                ) {
                    Text(text = btnCancel, fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
                }
            }
        }
    }
}
