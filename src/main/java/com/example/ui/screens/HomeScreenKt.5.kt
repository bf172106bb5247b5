package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.CardMembership
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.goldPrimary
import com.example.ui.common.tvClickable

/**
 * Used at full opacity for the focused border, and at 0.3 or 0.5 alpha for the divider and the
 * unfocused border.
 */
private val GoldBorderColor = Color(0xFFFFD700)

// ─────────────────────────────────────────────────────────────────────────────
// Fenêtre Abonnement & Expiration (D-pad + Langue)
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun ColumnScope.SubscriptionDetails(
    closeFocusRequester: FocusRequester,
    langState: State<String>,
    savedUserState: State<String?>,
    formattedExpDateState: State<String>,
    showSubscriptionDialogState: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // En-tête
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.CardMembership,
            contentDescription = "Abonnement",
            modifier = Modifier.size(44.dp),
            tint = goldPrimary
        )
        
        // Any language code other than "ar" or "en", including an empty one, falls back to French.
        // The same rule applies to the labels below.
        val subTitleText = when (langState.value) {
            "ar" -> "تفاصيل الاشتراك"
            "en" -> "Subscription Details"
            else -> "Détails de l'Abonnement"
        }
        Text(
            text = subTitleText,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        
        HorizontalDivider(color = GoldBorderColor.copy(alpha = 0.3f))
        
        val accountLabel = when (langState.value) {
            "ar" -> "الحساب / الكود"
            "en" -> "Account / Code"
            else -> "Code / Utilisateur"
        }
        // French and English share the word "Expiration", so both branches give the same text.
        val expLabel = when (langState.value) {
            "ar" -> "تاريخ الانتهاء"
            "en" -> "Expiration"
            else -> "Expiration"
        }
        val statusLabel = when (langState.value) {
            "ar" -> "الحالة"
            "en" -> "Status"
            else -> "Statut"
        }
        val closeBtnText = when (langState.value) {
            "ar" -> "إغلاق"
            "en" -> "Close"
            else -> "Fermer"
        }
        
        // A null saved user shows "Compte Actif" instead of an empty row.
        SubscriptionDetailRow(accountLabel, savedUserState.value ?: "Compte Actif")
        SubscriptionDetailRow(expLabel, formattedExpDateState.value.ifBlank { "27/07/2027" })
        SubscriptionDetailRow(statusLabel, "Premium 4K")
        
        Spacer(modifier = Modifier.height(6.dp))
        
        // Bouton Fermer (TV Focusable)
        val closeInteractionSource = remember { MutableInteractionSource() }
        // Recomposes the button whenever focus enters or leaves it, swapping gold fill with black
        // text for a dark fill with gold text.
        val isCloseFocused by closeInteractionSource.collectIsFocusedAsState()
        // The same interaction source feeds focusable, tvClickable and isCloseFocused, so D-pad
        // focus drives the colours and the click. focusRequester comes before focusable so that
        // requesting closeFocusRequester moves focus to this card. Clicking only sets
        // showSubscriptionDialogState to false.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.55f)
                .height(44.dp)
                .focusRequester(closeFocusRequester)
                .focusable(interactionSource = closeInteractionSource)
                .tvClickable(
                    interactionSource = closeInteractionSource,
                    onClickAction = { showSubscriptionDialogState.value = false }
                ),
            shape = androidx.compose.foundation.shape.RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isCloseFocused) goldPrimary else Color(0xFF282836)
            ),
            border = BorderStroke(
                if (isCloseFocused) 2.5.dp else 1.dp,
                if (isCloseFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.5f)
            )
        ) {
            // The Box fills the fixed 44dp card so the label stays centred at 55% width.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = closeBtnText,
                    color = if (isCloseFocused) Color.Black else goldPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Only sets the flag to false; the language value is left unchanged.
 */
private fun hideLanguageDialog(showLanguageDialogState: MutableState<Boolean>) {
    showLanguageDialogState.value = false
}

private fun dismissLanguageDialogAgain(showLanguageDialogState: MutableState<Boolean>) {
    showLanguageDialogState.value = false
}
