package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.goldPrimary
import com.example.ui.common.tvClickable
import com.example.ui.viewmodel.MainViewModel

/**
 * GoldBorderColor marks the selected language and the focused cancel button. The focused language
 * border uses goldPrimary instead.
 */
private val GoldBorderColor = Color(0xFFFFD700)

@Composable
fun LanguageSelector(
    lang: State<String>,
    firstLangFocusRequester: FocusRequester,
    viewModel: MainViewModel,
    showLanguageDialog: androidx.compose.runtime.MutableState<Boolean>,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth(0.85f)
            .padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF14141E)),
        border = BorderStroke(1.5.dp, GoldBorderColor),
    ) {
        LanguageSelectorContent(lang, firstLangFocusRequester, viewModel, showLanguageDialog)
    }
}

@Composable
private fun LanguageSelectorContent(
    lang: State<String>,
    firstLangFocusRequester: FocusRequester,
    viewModel: MainViewModel,
    showLanguageDialog: androidx.compose.runtime.MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Gold header
        Icon(
            imageVector = Icons.Default.Translate,
            contentDescription = "Langue",
            modifier = Modifier.size(40.dp),
            tint = goldPrimary,
        )

        // Any code other than "ar" or "en", including an empty one, falls back to the French
        // heading.
        Text(
            text = when (currentLanguage(lang)) {
                "ar" -> "اختيار اللغة"
                "en" -> "Choose Language"
                else -> "Choisir la Langue"
            },
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )

        HorizontalDivider(color = GoldBorderColor.copy(alpha = 0.3f))

        // Language options — gold focus border on TV
        val languages = listOf("Français" to "fr", "العربية" to "ar", "English" to "en")
        // Only index 0 ("Français") gets firstLangFocusRequester, whichever language is currently
        // selected.
        languages.forEachIndexed { index, (name, code) ->
            val isSelected = currentLanguage(lang) == code
            // remember runs once per loop position, so each entry keeps its own interaction source
            // only while the list keeps three fixed entries in this order. Reordering or resizing
            // the list shifts the remembered focus state onto other entries.
            val interactionSource = remember { MutableInteractionSource() }
            val langFocusState = interactionSource.collectIsFocusedAsState()

            // The first language item carries the focus requester
            val baseModifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .then(if (index == 0) Modifier.focusRequester(firstLangFocusRequester) else Modifier)
            // focusable and tvClickable share one interaction source, so the focus events from
            // focusable are what langFocusState reads.
            Card(
                modifier = baseModifier
                    .focusable(interactionSource = interactionSource)
                    .tvClickable(
                        interactionSource = interactionSource,
                        onClick = { selectLanguage(viewModel, code, showLanguageDialog) },
                    ),
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(
                    containerColor = when {
                        // Focus is tested before selection, so a focused entry that is also the
                        // current language shows the focus colour. Swapping these branches would
                        // hide the focus highlight on the selected entry.
                        isLangFocused(langFocusState) -> Color(0xFF383020)
                        isSelected -> Color(0xFF2B2515)
                        else -> Color(0xFF1E1E28)
                    },
                ),
                border = BorderStroke(
                    if (isLangFocused(langFocusState)) 2.5.dp else if (isSelected) 1.5.dp else 0.5.dp,
                    when {
                        // Same order as the container colour. The focused border (2.5 dp,
                        // goldPrimary) wins over the selected one (1.5 dp, GoldBorderColor).
                        isLangFocused(langFocusState) -> goldPrimary
                        isSelected -> GoldBorderColor
                        else -> Color.Gray.copy(alpha = 0.4f)
                    },
                ),
            ) {
                LanguageItem(name, isSelected, langFocusState)
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Uses the same fallback as the heading, so an unknown code gives "Annuler".
        val cancelText = when (currentLanguage(lang)) {
            "ar" -> "إلغاء"
            "en" -> "Cancel"
            else -> "Annuler"
        }
        // The cancel button has its own interaction source, so its focus styling is independent of
        // the language entries.
        val cancelInteraction = remember { MutableInteractionSource() }
        val cancelFocusState = cancelInteraction.collectIsFocusedAsState()
        Card(
            modifier = Modifier
                .fillMaxWidth(0.6f)
                .height(40.dp)
                .focusable(interactionSource = cancelInteraction)
                .tvClickable(
                    interactionSource = cancelInteraction,
                    onClick = { showLanguageDialog.value = false },
                ),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isCancelFocused(cancelFocusState)) Color(0xFF282836) else Color.Transparent,
            ),
            border = BorderStroke(
                if (isCancelFocused(cancelFocusState)) 2.dp else 1.dp,
                if (isCancelFocused(cancelFocusState)) GoldBorderColor else Color.Gray,
            ),
        ) {
            CancelButtonContent(cancelText, cancelFocusState)
        }
    }
}

/**
 * Reads the focus state at call time, so each use in composition sees the current value.
 */
private fun isLangFocused(focus: State<Boolean>): Boolean = focus.value

private fun selectLanguage(
    viewModel: MainViewModel,
    languageCode: String,
    showLanguageDialog: MutableState<Boolean>,
) {
    // The language is set before the dialog is closed. Both happen on the same click, so picking
    // the already-selected language still closes the dialog.
    viewModel.setLanguage(languageCode)
    setLanguageDialogShown(showLanguageDialog, false)
}
