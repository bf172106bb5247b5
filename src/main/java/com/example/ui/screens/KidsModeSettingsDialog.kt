/*
 * Edits kids-mode settings in a dialog whose state is copied once from the parameters and leaves
 * only through onSave, so dismissing discards every change. Each interactive element is a
 * KidsSettingsRow that takes focus and passes its key events to a handler object built around a
 * state holder or a callback. That is how the D-pad drives toggling, PIN editing, PIN visibility
 * and section choice. Two LaunchedEffects move focus: to the enable row when the dialog opens, and
 * between the PIN row and its text field as editing starts and stops. The sections grid lays out
 * kidsSections four per row, and each chip adds or removes its id in a set.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.MovieFilter
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.R
import com.example.ui.common.GoldPrimary
import com.example.ui.common.Locales
import kotlinx.coroutines.delay

// The sections kids mode can allow, with the ids MainServerRepository.getAllowedKidsSections knows.
private val kidsSections = listOf(
    KidsSectionItem("LIVE", "مباشر", "DIRECT", "LIVE", Icons.Default.LiveTv),
    KidsSectionItem("MOVIES", "أفلام", "FILMS", "MOVIES", iconRes = R.drawable.ic_clapperboard_play),
    KidsSectionItem("SERIES", "مسلسلات", "SÉRIES", "SERIES", Icons.Default.Tv),
    KidsSectionItem("WEB_ARABIC", "فيو عربي", "VIU ARABE", "VIU ARABIC", Icons.Default.Public),
    KidsSectionItem("WEB_CINEMA", "فيو سينما", "VIU CINÉMA", "VIU CINEMA", Icons.Default.Language),
    KidsSectionItem("WEB_EDUCATION", "تعليم", "ÉDUCATION", "EDUCATION", Icons.Default.School),
    KidsSectionItem("KIDS", "أطفال", "ENFANTS", "KIDS", Icons.Default.ChildCare),
    KidsSectionItem("RADIO", "راديو", "RADIO", "RADIO", Icons.Default.Radio),
    KidsSectionItem("QURAN", "القرآن الكريم", "CORAN", "QURAN", Icons.AutoMirrored.Filled.MenuBook),
    KidsSectionItem("ADHAN", "الأذان", "ADHAN", "ADHAN", Icons.Default.Mosque),
    KidsSectionItem("MATCHES", "المباريات", "MATCHS", "MATCHES", Icons.Default.SportsSoccer),
    KidsSectionItem("YOUTUBE", "يوتيوب", "YOUTUBE", "YOUTUBE", Icons.Default.SmartDisplay),
    KidsSectionItem("NETFLIX", "نتفليكس", "NETFLIX", "NETFLIX", Icons.Default.MovieFilter),
    KidsSectionItem("SHAHID_VIP", "شاهد VIP", "SHAHID VIP", "SHAHID VIP", Icons.Default.Subscriptions),
    KidsSectionItem("LANGUAGE", "اللغة", "LANGUE", "LANGUAGE", Icons.Default.Translate),
    KidsSectionItem("LOGOUT", "تسجيل الخروج", "DÉCONNEXION", "LOG OUT", Icons.AutoMirrored.Filled.ExitToApp)
)

/**
 * Parental control settings: kids mode on/off, its PIN and the sections it leaves open. Driven by
 * the remote: OK on a row toggles it (the key handlers act on key release); Save hands the three
 * values to onSave, Cancel or Back drops the edits.
 */
@Composable
fun KidsModeSettingsDialog(
    isEnabled: Boolean,
    pin: String,
    allowedSections: Set<String>,
    lang: String,
    onSave: (Boolean, String, Set<String>) -> Unit,
    onDismiss: () -> Unit
) {
    // Remembered without keys, so parameter values passed in while the dialog stays open are
    // ignored; only the values at first composition seed the edits.
    val isEnabledState = remember { mutableStateOf(isEnabled) }
    val pinState = remember { mutableStateOf(pin) }
    val editingPinState = remember { mutableStateOf(false) }
    val isPinVisibleState = remember { mutableStateOf(false) }
    // An immutable Set is replaced on every toggle, and that reassignment is what recomposes the
    // chips.
    var sections by remember { mutableStateOf(allowedSections) }
    val toggleFocusRequester = remember { FocusRequester() }
    val pinFieldRequester = remember { FocusRequester() }
    val pinRowRequester = remember { FocusRequester() }
    // Reads every value when it is invoked, so Save hands over the edits as they stand at that
    // moment.
    val handleSave = { onSave(isEnabledState.value, pinState.value, sections) }

    // Puts focus on the enable row once the dialog has had 100ms to compose; runCatching covers a
    // requester that is not attached yet.
    LaunchedEffect(Unit) {
        delay(100)
        runCatching { toggleFocusRequester.requestFocus() }
    }
    // Holds the editing flag from the previous run. On the first run both values are false, so no
    // request is made and the opening focus on the enable row stays.
    var wasEditingPin by remember { mutableStateOf(false) }
    LaunchedEffect(editingPinState.value) {
        // Focus follows the PIN into its field and back to its row once it is kept.
        delay(100)
        // pinRowRequester belongs to the row that is composed again only after editing ends, and
        // the 100ms delay above leaves room for it to attach before the request.
        if (editingPinState.value) runCatching { pinFieldRequester.requestFocus() }
        else if (wasEditingPin) runCatching { pinRowRequester.requestFocus() }
        // Updated after the checks, so each run compares against the flag's previous value.
        wasEditingPin = editingPinState.value
    }

    // With usePlatformDefaultWidth off, the card's fillMaxWidth(0.85f) measures against the full
    // window instead of the platform's narrower dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Card(
            modifier = Modifier.fillMaxWidth(0.85f).padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF14141E)),
            border = BorderStroke(1.5.dp, GoldBorderColor)
        ) {
            // Scrolls so that the Save and Cancel row below the sections grid stays reachable on
            // short screens.
            Column(
                modifier = Modifier.padding(20.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.ChildCare, contentDescription = null, tint = GoldPrimary, modifier = Modifier.size(28.dp))
                    Spacer(Modifier.width(10.dp))
                    Text(
                        text = when (lang) {
                            "ar" -> "وضع الأطفال"
                            "en" -> "Kids Mode"
                            else -> "Mode Enfants"
                        },
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // The first row carries toggleFocusRequester, the target of the opening focus
                // request.
                KidsSettingsRow(Modifier.focusRequester(toggleFocusRequester), KidsModeToggleKeyHandler(isEnabledState)) {
                    Text(
                        text = when (lang) {
                            "ar" -> "تفعيل وضع الأطفال"
                            "en" -> "Enable kids mode"
                            else -> "Activer le mode enfants"
                        },
                        color = Color.White,
                        fontSize = 14.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // onCheckedChange = null makes the Switch display only; toggling happens
                    // through the row's key handler.
                    Switch(checked = isEnabledState.value, onCheckedChange = null)
                }

                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    val pinLabel = when (lang) {
                        "ar" -> "رمز PIN"
                        "en" -> "PIN code"
                        else -> "Code PIN"
                    }
                    // While editing, a text field takes the row's place. Its onValueChange keeps
                    // at most four digits, so 12a345 becomes 1234. onPreviewKeyEvent lets
                    // PinSaveKeyHandler see each key before the text field itself handles it.
                    if (editingPinState.value) {
                        // OK on the field keeps the typed PIN and leaves editing.
                        OutlinedTextField(
                            value = pinState.value,
                            onValueChange = { typed -> pinState.value = typed.filter { it.isDigit() }.take(4) },
                            label = { Text(pinLabel) },
                            singleLine = true,
                            visualTransformation = if (isPinVisibleState.value) VisualTransformation.None else PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                            modifier = Modifier
                                .weight(1f)
                                .focusRequester(pinFieldRequester)
                                .onPreviewKeyEvent(PinSaveKeyHandler { editingPinState.value = false })
                        )
                    } else {
                        // The row's text shows a dash for an empty PIN, the digits when visibility
                        // is on, and otherwise one dot per digit, so 1234 shows four dots.
                        KidsSettingsRow(Modifier.weight(1f).focusRequester(pinRowRequester), PinEditKeyHandler(editingPinState)) {
                            Icon(Icons.Default.Lock, contentDescription = null, tint = GoldPrimary, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = "$pinLabel: " + when {
                                    pinState.value.isEmpty() -> "—"
                                    isPinVisibleState.value -> pinState.value
                                    else -> "•".repeat(pinState.value.length)
                                },
                                color = Color.White,
                                fontSize = 14.sp
                            )
                        }
                    }
                    // This visibility state drives both the dots in the PIN row and the
                    // transformation of the text field.
                    KidsSettingsRow(Modifier, TogglePinVisibilityKeyHandler(isPinVisibleState)) {
                        Icon(
                            if (isPinVisibleState.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                            contentDescription = if (isPinVisibleState.value) "Hide PIN" else "Show PIN",
                            tint = GoldPrimary,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                }

                Text(
                    text = when (lang) {
                        "ar" -> "الأقسام المسموح بها"
                        "en" -> "Allowed sections"
                        else -> "Sections autorisées"
                    },
                    color = GoldPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                // The 16 sections make four rows of four. Each chip takes weight 1f of its row, so
                // chips in a shorter last row would be wider.
                kidsSections.chunked(4).forEach { rowItems ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        rowItems.forEach { section ->
                            val isAllowed = section.id in sections
                            // isAllowed is fixed at composition, and each handler toggles from it:
                            // an allowed id is removed, any other is added. Because sections is a
                            // Set, adding an id that is already present changes nothing.
                            KidsSettingsRow(
                                Modifier.weight(1f),
                                ToggleSectionKeyHandler { sections = if (isAllowed) sections - section.id else sections + section.id },
                                selected = isAllowed
                            ) {
                                // A drawable iconRes takes precedence over a vector icon; with
                                // neither, only the spacer comes before the title.
                                if (section.iconRes != null) {
                                    Icon(androidx.compose.ui.res.painterResource(section.iconRes), contentDescription = null, tint = GoldPrimary, modifier = Modifier.size(16.dp))
                                } else if (section.icon != null) {
                                    Icon(section.icon, contentDescription = null, tint = GoldPrimary, modifier = Modifier.size(16.dp))
                                }
                                Spacer(Modifier.width(6.dp))
                                Text(
                                    text = section.getTitle(lang),
                                    color = if (isAllowed) Color.White else Color.Gray,
                                    fontSize = 11.sp,
                                    maxLines = 1,
                                    modifier = Modifier.weight(1f)
                                )
                                // The check mark, like the white text and the gold border, marks
                                // the sections that stay open in kids mode.
                                if (isAllowed) {
                                    Icon(Icons.Default.CheckCircle, contentDescription = null, tint = Color(0xFF4CAF50), modifier = Modifier.size(14.dp))
                                }
                            }
                        }
                    }
                }

                // Cancel and Save split the row equally; Save always uses the selected style.
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    KidsSettingsRow(Modifier.weight(1f), SettingsDismissKeyHandler(onDismiss), centered = true) {
                        Text(Locales.string("cancel", lang), color = Color.White, fontWeight = FontWeight.Bold)
                    }
                    KidsSettingsRow(Modifier.weight(1f), SettingsSaveKeyHandler(handleSave), selected = true, centered = true) {
                        Text(Locales.string("save", lang), color = GoldPrimary, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * A focusable row of the kids-mode dialogs: gold border while focused (a thin one when selected),
 * keyHandler on the remote's keys. Its texts merge into one node, so OK on it reaches keyHandler.
 */
@Composable
internal fun KidsSettingsRow(
    modifier: Modifier,
    keyHandler: (androidx.compose.ui.input.key.KeyEvent) -> Boolean,
    selected: Boolean = false,
    centered: Boolean = false,
    content: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit
) {
    // focusable emits its focus interactions into this source, so isFocused follows this row's own
    // focus.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    // The caller's modifier comes first in the chain, so its focusRequester or weight applies to
    // this row. onKeyEvent sits before focusable, which makes it an ancestor of the focus target,
    // so it receives the keys that arrive while this row is focused. The row is fixed at 44dp
    // high. Its border is a 2.5dp gold border when focused, a 1dp half-gold border when selected,
    // and a 1dp grey border otherwise. Content runs in RowScope, so callers can give their
    // children weights.
    Row(
        modifier = modifier
            .height(44.dp)
            .semantics(mergeDescendants = true) {}
            .onKeyEvent(keyHandler)
            .focusable(interactionSource = interactionSource)
            .background(if (isFocused) Color(0xFF282836) else Color(0xFF1E1E28), shape)
            .border(
                if (isFocused) 2.5.dp else 1.dp,
                if (isFocused) GoldBorderColor else if (selected) GoldBorderColor.copy(alpha = 0.5f) else Color.Gray.copy(alpha = 0.4f),
                shape
            )
            .padding(horizontal = 12.dp),
        horizontalArrangement = if (centered) Arrangement.Center else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}
