/*
 * Draws the app's home screen in Jetpack Compose for D-pad and touch use, in portrait and
 * landscape, and connects its buttons to MainViewModel. HomeScreen(viewModel) turns the view
 * model's StateFlows into state, keeps one MutableState flag per dialog, runs a once-a-second
 * clock loop and a delayed initial focus request, then draws homeScreenContent inside a
 * BoxWithConstraints. After that body it draws each overlay whose flag is set. Flags and State
 * objects are passed down as objects rather than values, so child composables and plain helpers
 * such as onLogoutClick, selectLanguage or exitApp can read or flip them directly. Category cards
 * get FocusRequesters from a map keyed by category name, and a tap on a destination goes to the
 * onNavigate callback when one is given, otherwise to viewModel.navigateTo. A second HomeScreen
 * overload draws a separate education layout with its own saved language and reuses the same exit
 * dialog.
 */
@file:JvmName("HomeScreenKt")

package com.example.ui.screens

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CardMembership
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.MovieFilter
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.example.R
import com.example.data.model.AppConfig
import com.example.ui.common.FocusSoundManager
import com.example.ui.common.GoldPrimary
import com.example.ui.common.goldPrimary
import com.example.ui.common.Locales
import com.example.ui.common.tvClickable
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.ManualUpdateState
import com.example.ui.viewmodel.Screen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Ultra Premium Dark backgrounds
val DarkSurfaceColor = Color(0xFF0F0F14)
/**
 * Background of cards. DarkSurfaceColor, above it, is the full-screen background of the first
 * layout and of the education screen. At 0.85 alpha it is also the fill of every header pill in
 * homeScreenContent while that pill is unfocused.
 */
val DarkCardBg = Color(0xFF13131A)
// Bordure dorée pour le focus
/**
 * Focus is shown by tint alone: focused icons and text switch from goldPrimary to this color, with
 * no change in size or shape.
 * GoldBorderColor marks the selected language and the focused cancel button. The focused language
 * border uses goldPrimary instead.
 * A gold border marks whichever dialog button has focus, so the two buttons look the same when
 * selected.
 * Used at full opacity for the focused border, and at 0.3 or 0.5 alpha for the divider and the
 * unfocused border.
 * Gold used only for the border of whichever dialog button (No or Yes) has focus, so the focused
 * choice stands out on a TV screen.
 */
val GoldBorderColor = Color(0xFFFFD700)      // Brilliant Gold

/**
 * Top-level composable of the main home screen. When onNavigate is given it receives route strings
 * such as "LIVE", "SLEEP_MODE" or "NOTIFICATION" in place of viewModel.navigateTo. The function
 * body has three phases: collect state, start effects, then draw. homeScreenContent is drawn first
 * and each overlay after it, so a dialog is composed after the page it covers. Every overlay flag
 * starts false and changes only through button handlers, dialog callbacks and Back handlers.
 */
@Composable
fun HomeScreen(
    viewModel: MainViewModel,
    onNavigate: ((String) -> Unit)? = null
) {
    // The context serves two callers: FocusSoundManager, when the configured sound changes, and
    // ExitConfirmDialog, whose Yes button passes it on to exitApp.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Orientation alone picks the layout and sizes. ORIENTATION_PORTRAIT gives the two-column
    // grid, fixed header and bar heights and smaller texts. Any other value, landscape or
    // undefined, gives the single row of tall cards and the height-scaled header and bottom bar.
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    // Collect state
    val savedUser by viewModel.savedUser.collectAsState()
    // collectAsState() with no initial value is the StateFlow form, so each value starts from the
    // flow's current value. HomeScreen recomposes on every new emission while it stays in
    // composition.
    val savedExpDate by viewModel.savedExpDate.collectAsState()
    val formattedExpDate by viewModel.formattedExpDate.collectAsState()
    // lang is a language code. The screen gives "ar" and "en" their own texts, and any other
    // value, an empty one included, gets the French branch of every when.
    val lang by viewModel.language.collectAsState()
    val appConfig by viewModel.appConfig.collectAsState()
    val hasUnreadNotification by viewModel.hasUnreadNotification.collectAsState()
    // Kids mode inputs. isKidsMode and allowedKidsSections decide which categories the first
    // layout hides and which cards and buttons homeScreenContent locks. A non-blank kidsModePin
    // routes the first layout's settings buttons through PIN verification.
    val isKidsMode by viewModel.isKidsModeEnabled.collectAsState()
    val kidsModePin by viewModel.kidsModePin.collectAsState()
    val allowedKidsSections by viewModel.allowedKidsSections.collectAsState()
    // The same values as State objects, for the body and dialogs that take them so.
    val savedUserState = rememberUpdatedState(savedUser)
    // rememberUpdatedState returns the same State instance on every recomposition and only
    // replaces its value. Lambdas and children that hold the instance therefore always read the
    // newest value without being recreated or re-keyed.
    val formattedExpDateState = rememberUpdatedState(formattedExpDate)
    val langState = rememberUpdatedState(lang)
    val appConfigState = rememberUpdatedState(appConfig)
    val hasUnreadNotificationState = rememberUpdatedState(hasUnreadNotification)
    val isKidsModeState = rememberUpdatedState(isKidsMode)
    val kidsModePinState = rememberUpdatedState(kidsModePin)
    val allowedKidsSectionsState = rememberUpdatedState(allowedKidsSections)

    // Dialog states
    val showKidsSettingsDialogState = remember { newHiddenFlagState() }
    var showKidsSettingsDialog by showKidsSettingsDialogState
    val showKidsVerifyForConfigState = remember { newHiddenFlagState() }
    var showKidsVerifyForConfig by showKidsVerifyForConfigState
    val showSubscriptionDialogState = remember { newHiddenFlagState() }
    var showSubscriptionDialog by showSubscriptionDialogState
    val showLanguageDialogState = remember { newHiddenFlagState() }
    var showLanguageDialog by showLanguageDialogState
    val showLogoutConfirmDialogState = remember { newHiddenFlagState() }
    var showLogoutConfirmDialog by showLogoutConfirmDialogState
    val showExitConfirmDialogState = remember { newHiddenFlagState() }
    var showExitConfirmDialog by showExitConfirmDialogState
    // rememberSaveable, unlike the flags above, so the manual update dialog survives recreation.
    // It reopens on whatever manual update state the view model holds at that moment.
    val showManualUpdateDialogState = rememberSaveable { mutableStateOf(false) }
    var showManualUpdateDialog by showManualUpdateDialogState
    // While isAutoUpdating is true, the main Back handler below is disabled and an undismissable
    // progress dialog covers the screen.
    val isAutoUpdating by viewModel.isAutoUpdating.collectAsState()
    val autoUpdateProgress by viewModel.autoUpdateProgress.collectAsState()

    // First Login Automatic Sync on screen entry
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time HomeScreen enters composition. The check skips
        // the sync once the view model reports it done, so coming back to the home screen does not
        // sync again. The initial focus effect further down reads the same flag to pick its longer
        // wait.
        if (!viewModel.isFirstLoginSyncDone()) {
            viewModel.performFirstLoginSync()
        }
    }

    // Handle hardware Back button
    BackHandler(
        enabled = !showSubscriptionDialog && !showLanguageDialog && !showLogoutConfirmDialog && !showExitConfirmDialog && !showKidsSettingsDialog && !showKidsVerifyForConfig && !showManualUpdateDialog && !isAutoUpdating
    ) {
        // With no dialog open and no auto update running, Back asks for exit confirmation instead
        // of leaving. The enabled condition lists every overlay flag by hand, so a new dialog flag
        // has to be added there. Otherwise Back would open the exit prompt on top of that dialog.
        showExitConfirmDialog = true
    }

    // Initialize global FocusSoundManager with custom sound URL
    LaunchedEffect(appConfig.uiSoundUrl) {
        // Keyed on the configured URL, so it runs on entry and again whenever the sound URL
        // changes, never on unrelated recompositions.
        FocusSoundManager.updateSoundUrl(context, appConfig.uiSoundUrl)
    }

    // Real-time Clock state
    val currentTime = remember { mutableStateOf("") }
    var timeStr by currentTime
    val currentDate = remember { mutableStateOf("") }
    var dateStr by currentDate

    // Keyed on lang, so changing the language cancels this loop and starts a new one with the new
    // locale. The date words switch at once instead of at the next tick. The loop has no exit of
    // its own. It ends only when cancelled by a key change or by HomeScreen leaving composition.
    LaunchedEffect(lang) {
        while (true) {
            // Locale choice: "ar" gives Arabic, "en" English, and every other code French, the
            // same fallback as the screen's texts.
            val currentLoc = when (lang) {
                "ar" -> Locale.forLanguageTag("ar")
                "en" -> Locale.ENGLISH
                else -> Locale.FRENCH
            }
            // HH is the 24-hour clock, so 9:07 in the evening shows as "21:07". The date pattern
            // gives a short weekday, the day number and a short month name in the chosen locale.
            // Both formatters are rebuilt on every pass, so they always match the current locale.
            val timeFormatter = SimpleDateFormat("HH:mm", currentLoc)
            val dateFormatter = SimpleDateFormat("EEE, d MMM", currentLoc)
            // One Date feeds both strings, so within a pass the time and the date describe the
            // same instant.
            val now = Date()
            timeStr = timeFormatter.format(now)
            dateStr = dateFormatter.format(now)
            // One-second period: a new minute shows at most about a second late, and each pass
            // writes both MutableStates, which recomposes their readers.
            delay(1000L)
        }
    }

    // Categories Layout items
    val categories = remember {
        // Built once per composition (remember with no key). Each entry's first value equals its
        // navTarget, and both layouts rely on that. The first layout looks cards up by navTarget,
        // homeScreenContent by title, in focusRequestersMap and in the allowed kids sections.
        // Titles also serve as lazy item keys, so they must stay unique. MOVIES draws a drawable
        // (bgResId), the others a vector icon.
        listOf(
            TallCategoryData("LIVE", "DIRECT", "مباشر", "LIVE", Icons.Default.LiveTv, navTarget = "LIVE"),
            TallCategoryData("MOVIES", "FILMS", "أفلام", "MOVIES", bgResId = R.drawable.ic_clapperboard_play, navTarget = "MOVIES"),
            TallCategoryData("SERIES", "SÉRIES", "مسلسلات", "SERIES", Icons.Default.Tv, navTarget = "SERIES"),
            TallCategoryData("WEB_ARABIC", "VIU ARABE", "فيو عربي", "VIU ARABIC", Icons.Default.Public, navTarget = "WEB_ARABIC"),
            TallCategoryData("WEB_CINEMA", "VIU CINÉMA", "فيو سينما", "VIU CINEMA", Icons.Default.Language, navTarget = "WEB_CINEMA"),
            TallCategoryData("WEB_EDUCATION", "ÉDUCATION", "تعليم", "EDUCATION", Icons.Default.School, navTarget = "WEB_EDUCATION"),
            TallCategoryData("KIDS", "ENFANTS", "أطفال", "KIDS", Icons.Default.ChildCare, navTarget = "KIDS"),
            TallCategoryData("RADIO", "RADIO", "راديو", "RADIO", Icons.Default.Radio, navTarget = "RADIO"),
            TallCategoryData("QURAN", "CORAN", "القرآن الكريم", "QURAN", Icons.AutoMirrored.Filled.MenuBook, navTarget = "QURAN")
        )
    }

    // Focus persistence memory states
    val liveFocusRequester = remember { FocusRequester() }
    // One requester per category, remembered so the same instance stays attached to its card
    // across recompositions.
    val moviesFocusRequester = remember { FocusRequester() }
    val seriesFocusRequester = remember { FocusRequester() }
    val webArabFocusRequester = remember { FocusRequester() }
    val webCinemaFocusRequester = remember { FocusRequester() }
    val webEduFocusRequester = remember { FocusRequester() }
    val kidsFocusRequester = remember { FocusRequester() }
    val radioFocusRequester = remember { FocusRequester() }
    val quranFocusRequester = remember { FocusRequester() }

    // Maps each category name to its requester. The keys must equal the navTarget and title
    // strings of the entries above, because both layouts and the initial focus effect look
    // requesters up by those strings. A miss falls back to liveFocusRequester.
    val focusRequestersMap = remember {
        mapOf(
            "LIVE" to liveFocusRequester,
            "MOVIES" to moviesFocusRequester,
            "SERIES" to seriesFocusRequester,
            "WEB_ARABIC" to webArabFocusRequester,
            "WEB_CINEMA" to webCinemaFocusRequester,
            "WEB_EDUCATION" to webEduFocusRequester,
            "KIDS" to kidsFocusRequester,
            "RADIO" to radioFocusRequester,
            "QURAN" to quranFocusRequester
        )
    }

    // Name of the category that last held focus, from the view model. The focus effect uses it to
    // send focus back to that card when the screen is shown again.
    val persistedCategoryTitle by viewModel.lastFocusedHomeCategory.collectAsState()

    // Trigger requester focus on layout entry based on preferences
    var isInitialFocusRequested by rememberSaveable { mutableStateOf(false) }

    // Initial focus. The wait lets the lazy grid or row compose and attach its cards before
    // requestFocus is called: 500 ms while the first-login sync is still pending, 120 ms
    // otherwise. requestFocus throws IllegalStateException when its requester is attached to no
    // node, for example a card not composed yet or scrolled off. The empty catch drops that
    // exception, and no card gets focus from this effect.
    LaunchedEffect(Unit) {
        val delayTime = if (!viewModel.isFirstLoginSyncDone()) 500L else 120L
        delay(delayTime)
        try {
            // The first time for a saved instance, focus goes to LIVE. After a recreation the
            // saveable flag is already true, so the persisted category is used.
            if (!isInitialFocusRequested) {
                liveFocusRequester.requestFocus()
                isInitialFocusRequested = true
            } else {
                // persistedCategoryTitle is read here, after the delay. A name the map does not
                // hold, such as an empty string, falls back to LIVE. For example "RADIO" focuses
                // the radio card and "" focuses the live card.
                val activeRequester = focusRequestersMap[persistedCategoryTitle] ?: liveFocusRequester
                activeRequester.requestFocus()
            }
        } catch (e: Exception) {}
    }

    // The screen's first body (a phone column of wide cards, or a landscape carousel under round
    // buttons) stays as it was written; homeScreenContent, below, is the body the screen shows.
    val firstLayout: @Composable () -> Unit = {
        if (isPortrait) {
            // ------------------- PHONE PORTRAIT (CLEAN COLUMN LAYOUT) -------------------
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(DarkSurfaceColor)
            ) {
                // TOP BAR
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Logo
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Transparent, borderless surface: it only gives the logo a rounded shape
                        // and adds no fill or outline.
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = Color.Transparent,
                            border = null
                        ) {
                            // Bundled logo in a 110 dp square with ContentScale.Fit, so it keeps
                            // its aspect ratio and is rounded at 12 dp.
                            Image(
                                painter = painterResource(id = R.drawable.tunis_logo_gold),
                                contentDescription = "Logo Example TV",
                                modifier = Modifier
                                    .size(110.dp)
                                    .clip(RoundedCornerShape(12.dp)),
                                contentScale = ContentScale.Fit
                            )
                        }
                    }

                    // Info Access Buttons (5 buttons)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Switch Language
                        val langSwitchReq = remember { FocusRequester() }
                        // Cycles the language in a fixed order: "fr" to "en", "en" to "ar", and
                        // anything else, "ar" or an unknown code, back to "fr". The new value
                        // comes back through viewModel.language, which recomposes every text on
                        // the screen.
                        HomeScreenButton(
                            icon = Icons.Default.Language,
                            gradientColors = listOf(Color(0xFF1E88E5), Color(0xFF1565C0)),
                            focusRequester = langSwitchReq,
                            onPress = {
                                when (lang) {
                                    "fr" -> viewModel.setLanguage("en")
                                    "en" -> viewModel.setLanguage("ar")
                                    else -> viewModel.setLanguage("fr")
                                }
                            }
                        )

                        // Kids Mode Settings / Lock
                        val kidsSettingsReq = remember { FocusRequester() }
                        // Lock icon when a PIN is set, gear otherwise. The press handler below
                        // uses the same isNotBlank test, so the icon always matches where the
                        // press leads.
                        HomeScreenButton(
                            icon = if (kidsModePin.isNotBlank()) Icons.Default.Lock else Icons.Default.Settings,
                            gradientColors = listOf(Color(0xFFE53935), Color(0xFFB71C1C)),
                            focusRequester = kidsSettingsReq,
                            onPress = {
                                if (kidsModePin.isNotBlank()) {
                                    // A PIN exists, so it has to be checked first.
                                    // KidsModePinVerifyDialog's onVerified then swaps to the
                                    // settings dialog.
                                    showKidsVerifyForConfig = true
                                } else {
                                    // No PIN, or only whitespace: the settings open directly.
                                    showKidsSettingsDialog = true
                                }
                            }
                        )

                        // Refresh
                        HomeScreenButton(
                            icon = Icons.Default.Refresh,
                            contentDesc = when(lang) {
                                "ar" -> "إعادة تحديث التطبيق"
                                "en" -> "App Update"
                                else -> "Mise à jour de l'application"
                            },
                            gradientColors = listOf(Color(0xFF4CAF50), Color(0xFF2E7D32)),
                            onPress = { showManualUpdateDialog = true }
                        )

                        // Switch Subscription
                        val subscriptionReq = remember { FocusRequester() }
                        // Opens the subscription details overlay, which HomeScreen draws with its
                        // own Back handler and delayed focus on Close.
                        HomeScreenButton(
                            icon = Icons.Default.NetworkCheck,
                            gradientColors = listOf(Color(0xFF1E88E5), Color(0xFF1565C0)),
                            focusRequester = subscriptionReq,
                            onPress = {
                                showSubscriptionDialog = true
                            }
                        )

                        // Quitter App
                        val quitReq = remember { FocusRequester() }
                        // Same exit confirmation that Back opens.
                        HomeScreenButton(
                            icon = Icons.Default.ExitToApp,
                            gradientColors = listOf(Color(0xFFD32F2F), Color(0xFFC62828)),
                            focusRequester = quitReq,
                            onPress = {
                                showExitConfirmDialog = true
                            }
                        )
                    }
                }

                // EXPIRATION BANNER
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .height(38.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFFE65100).copy(alpha = 0.15f))
                        .border(0.5.dp, Color(0xFFFF9800).copy(alpha = 0.35f), RoundedCornerShape(10.dp))
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Left half of the banner, the clock icon and the localized label. The date
                    // text forms the right half, and SpaceBetween pushes the two to opposite ends.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.AccessTime,
                            contentDescription = null,
                            tint = Color(0xFFFFB74D),
                            modifier = Modifier.size(14.dp)
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = when(lang) {
                                "ar" -> "تاريخ الانتهاء"
                                "en" -> "EXPIRATION"
                                else -> "FIN DE VALIDITÉ"
                            },
                            color = Color(0xFFFFB74D),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.2.sp
                        )
                    }
                    // The expiry text is shown exactly as the view model formats it. An empty
                    // value leaves the right side of the banner blank.
                    Text(
                        text = formattedExpDate,
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                    )
                }

                // Gap between the banner and the category list.
                Spacer(modifier = Modifier.height(10.dp))

                // CATEGORY LIST (VERTICAL COLUMN)
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    contentPadding = PaddingValues(bottom = 16.dp)
                ) {
                    // Walks the fixed list in order. In kids mode a category whose navTarget is
                    // not in allowedKidsSections gets no item at all, so in this layout it is
                    // neither shown nor focusable. homeScreenContent shows such a category locked
                    // instead.
                    for (index in categories.indices) {
                        val cat = categories[index]
                        if (!isKidsMode || cat.navTarget in allowedKidsSections) {
                            item {
                                // True only for the card whose requester is the one stored under
                                // the persisted name. An unknown name gives null on the left while
                                // every card's own lookup is non-null, so no card auto-focuses.
                                // For example "SERIES" makes only the series card request focus.
                                val isAutoFocusPoint = focusRequestersMap[persistedCategoryTitle] == focusRequestersMap[cat.navTarget]
                                // Falls back to LIVE's requester only when a navTarget has no map
                                // entry, in which case two cards share one requester.
                                val activeReq = focusRequestersMap[cat.navTarget] ?: liveFocusRequester
                                // For English the chain below picks a fixed label, and any title
                                // it does not list, "LIVE" included, shows "Live". Arabic uses
                                // titleAr and every other code titleFr.
                                HomeWideCategoryCard(
                                    category = cat,
                                    title = when(lang) {
                                        "ar" -> cat.titleAr
                                        "en" -> if (cat.title == "MOVIES") "Movies" else
                                                if (cat.title == "SERIES") "Series" else
                                                if (cat.title == "WEB_ARABIC") "Arabian Viu" else
                                                if (cat.title == "WEB_CINEMA") "Cinema Viu" else
                                                if (cat.title == "WEB_EDUCATION") "Education" else
                                                if (cat.title == "KIDS") "Kids" else
                                                if (cat.title == "RADIO") "Radio" else
                                                if (cat.title == "QURAN") "The Holy Quran" else "Live"
                                        else -> cat.titleFr
                                    },
                                    focusReq = activeReq,
                                    isAutoFocusTarget = isAutoFocusPoint
                                )
                            }
                        }
                    }
                }

                // BOTTOM STATUS HUD
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF0A0A0A))
                        .border(width = 0.5.dp, color = Color.White.copy(alpha = 0.05f), shape = RoundedCornerShape(0.dp))
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Left: green check icon and the member line. Right: the clock capsule.
                    // SpaceBetween keeps them at opposite edges.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.CheckCircle,
                            contentDescription = null,
                            tint = Color(0xFF4CAF50),
                            modifier = Modifier.size(11.dp)
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        // Member line: the saved user name after a localized label.
                        Text(
                            text = when(lang) {
                                "ar" -> "مُسجل: ${savedUser}"
                                "en" -> "Member: ${savedUser}"
                                else -> "Abonné légitime: ${savedUser}"
                            },
                            color = Color.LightGray,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }

                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = Color.White.copy(alpha = 0.05f),
                        border = androidx.compose.foundation.BorderStroke(0.5.dp, Color.White.copy(alpha = 0.1f))
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // 24-hour time from the clock loop in monospace, so the digits do not
                            // shift as they change.
                            Text(
                                text = timeStr,
                                color = Color(0xFFFFD700),
                                fontSize = 10.sp,
                                fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                                fontWeight = FontWeight.ExtraBold
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            // The date is uppercased with String.uppercase(), which uses
                            // locale-independent rules rather than the display locale.
                            Text(
                                text = dateStr.uppercase(),
                                color = Color.LightGray,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        } else {
            // ------------------- LANDSCAPE TV (BORDÉ D'OR & 5 BUTTONS) -------------------
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(DarkSurfaceColor)
            ) {
                // TOP BAR
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Logo
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = Color.Transparent,
                            border = null
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.tunis_logo_gold),
                                contentDescription = "Logo Example TV",
                                modifier = Modifier
                                    .size(110.dp)
                                    .clip(RoundedCornerShape(12.dp)),
                                contentScale = ContentScale.Fit
                            )
                        }
                    }

                    // Action buttons
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Star (Language switch)
                        val starReq = remember { FocusRequester() }
                        // Same cycle as the portrait language button, fr to en to ar and back to
                        // fr, under a star icon.
                        HomeScreenButton(
                            icon = Icons.Default.Stars,
                            gradientColors = listOf(Color(0xFFFFD700), Color(0xFFB8860B)),
                            focusRequester = starReq,
                            onPress = {
                                when (lang) {
                                    "fr" -> viewModel.setLanguage("en")
                                    "en" -> viewModel.setLanguage("ar")
                                    else -> viewModel.setLanguage("fr")
                                }
                            }
                        )

                        // Settings Gear (Kids Mode PIN Settings)
                        val configReq = remember { FocusRequester() }
                        // This layout always shows a gear, but the press still goes through PIN
                        // verification when a PIN is set.
                        HomeScreenButton(
                            icon = Icons.Default.Settings,
                            gradientColors = listOf(Color(0xFFE53935), Color(0xFFB71C1C)),
                            focusRequester = configReq,
                            onPress = {
                                if (kidsModePin.isNotBlank()) {
                                    showKidsVerifyForConfig = true
                                } else {
                                    showKidsSettingsDialog = true
                                }
                            }
                        )

                        // Refresh Update (Manual Auto-Update Downloader)
                        HomeScreenButton(
                            icon = Icons.Default.Refresh,
                            contentDesc = when(lang) {
                                "ar" -> "إعادة تحديث التطبيق"
                                "en" -> "App Update"
                                else -> "Mise à jour"
                            },
                            gradientColors = listOf(Color(0xFF4CAF50), Color(0xFF2E7D32)),
                            onPress = { showManualUpdateDialog = true }
                        )

                        // Language selection dialog
                        val languageDialogReq = remember { FocusRequester() }
                        // In landscape the language is picked from a list (LanguageSelector)
                        // rather than cycled.
                        HomeScreenButton(
                            icon = Icons.Default.Language,
                            gradientColors = listOf(Color(0xFF1E88E5), Color(0xFF1565C0)),
                            focusRequester = languageDialogReq,
                            onPress = {
                                showLanguageDialog = true
                            }
                        )

                        // Quitter App (Exit confirmation dialog)
                        val quitReq = remember { FocusRequester() }
                        // Opens the exit confirmation, as Back does.
                        HomeScreenButton(
                            icon = Icons.Default.ExitToApp,
                            gradientColors = listOf(Color(0xFFD32F2F), Color(0xFFC62828)),
                            focusRequester = quitReq,
                            onPress = {
                                showExitConfirmDialog = true
                            }
                        )
                    }
                }

                // EXPIRATION BANNER (Responsive Tablet/Landscape)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .height(42.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFFE65100).copy(alpha = 0.12f))
                        .border(1.dp, Color(0xFFFF9800).copy(alpha = 0.3f), RoundedCornerShape(12.dp))
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.AccessTime,
                            contentDescription = null,
                            tint = Color(0xFFFFB74D),
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = when(lang) {
                                "ar" -> "تاريخ الانتهاء"
                                "en" -> "EXPIRATION"
                                else -> "FIN DE VALIDITÉ"
                            },
                            color = Color(0xFFFFB74D),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.5.sp
                        )
                    }
                    // Monospace keeps the characters of the expiry text at equal width.
                    Text(
                        text = formattedExpDate,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = FontFamily.Monospace
                    )
                }

                // CAROUSEL LAZYROW
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(vertical = 12.dp)
                ) {
                    // Same kids mode filter as the portrait list: a category that is not allowed
                    // gets no item in the row.
                    for (index in categories.indices) {
                        val cat = categories[index]
                        if (!isKidsMode || cat.navTarget in allowedKidsSections) {
                            item {
                                val isAutoFocusPoint = focusRequestersMap[persistedCategoryTitle] == focusRequestersMap[cat.navTarget]
                                val activeReq = focusRequestersMap[cat.navTarget] ?: liveFocusRequester
                                // Default size 170 × 300 dp, so these cards are not compact. The
                                // wide portrait card is 320 × 110 dp and compact.
                                HomeTallCategoryCard(
                                    category = cat,
                                    title = when(lang) {
                                        "ar" -> cat.titleAr
                                        "en" -> if (cat.title == "MOVIES") "Movies" else
                                                if (cat.title == "SERIES") "Series" else
                                                if (cat.title == "WEB_ARABIC") "Arabian Viu" else
                                                if (cat.title == "WEB_CINEMA") "Cinema Viu" else
                                                if (cat.title == "WEB_EDUCATION") "Education" else
                                                if (cat.title == "KIDS") "Kids" else
                                                if (cat.title == "RADIO") "Radio" else
                                                if (cat.title == "QURAN") "The Holy Quran" else "Live"
                                        else -> cat.titleFr
                                    },
                                    focusReq = activeReq,
                                    isAutoFocusTarget = isAutoFocusPoint
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // BoxWithConstraints exposes maxWidth and maxHeight, from which homeScreenContent sizes its
    // header, cards and bottom bar.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Positional arguments in homeScreenContent's parameter order. Several neighbours share
        // the type MutableState<Boolean>, so swapping two of them still compiles but makes a
        // button open the wrong dialog.
        homeScreenContent(
            isPortrait, appConfigState, viewModel, showManualUpdateDialogState, onNavigate, isKidsModeState,
            kidsModePinState, showKidsVerifyForConfigState, showKidsSettingsDialogState, hasUnreadNotificationState,
            formattedExpDateState, showSubscriptionDialogState, currentTime, currentDate, langState,
            allowedKidsSectionsState, showLogoutConfirmDialogState, categories, focusRequestersMap,
            liveFocusRequester, showLanguageDialogState
        )
    }

    // OVERLAYS
    if (showKidsSettingsDialog) {
        // Kids settings overlay. onSave stores the enabled flag, PIN and allowed sections in the
        // view model and then closes. onDismiss only closes.
        KidsModeSettingsDialog(
            isEnabled = isKidsMode,
            pin = kidsModePin,
            allowedSections = allowedKidsSections,
            lang = lang,
            onSave = { enabled, pin, sections ->
                viewModel.saveKidsModeSettings(enabled, pin, sections)
                showKidsSettingsDialog = false
            },
            onDismiss = { showKidsSettingsDialog = false }
        )
    }

    if (showKidsVerifyForConfig) {
        // PIN check before the settings. On success the same handler clears the verify flag and
        // sets the settings flag, so the two dialogs swap within one recomposition.
        KidsModePinVerifyDialog(
            pin = kidsModePin,
            title = when (lang) {
                "ar" -> "الرقابة الأبوية"
                "en" -> "Parental Control"
                else -> "Contrôle Parental"
            },
            subtitle = when (lang) {
                "ar" -> "أدخل رمز PIN لتعديل إعدادات وضع الأطفال"
                "en" -> "Enter PIN to modify Kids Mode settings"
                else -> "Entrez le code PIN pour modifier les paramètres"
            },
            lang = lang,
            onVerified = {
                showKidsVerifyForConfig = false
                showKidsSettingsDialog = true
            },
            onDismiss = { showKidsVerifyForConfig = false }
        )
    }

    // Subscription overlay. The requester and the effect live inside this if, so each opening
    // creates a fresh requester and makes one focus attempt.
    if (showSubscriptionDialog) {
        val closeFocusReq = remember { FocusRequester() }
        // Composed after the main handler, and only while the dialog is shown, so Back here closes
        // the dialog instead of opening the exit prompt.
        BackHandler { showSubscriptionDialog = false }
        // The 100 ms wait gives the dialog window time to compose its Close button before focus is
        // requested. An unattached requester throws, and the catch drops the exception.
        LaunchedEffect(Unit) {
            delay(100)
            try {
                closeFocusReq.requestFocus()
            } catch (e: Exception) {}
        }

        // Outside taps and Back inside the dialog window both close it through this callback.
        Dialog(onDismissRequest = { showSubscriptionDialog = false }) {
            // State objects go in rather than values, so the dialog's Close button can clear the
            // flag itself and the texts follow a language change.
            SubscriptionDialogContent(closeFocusReq, langState, savedUserState, formattedExpDateState, showSubscriptionDialogState)
        }
    }

    // Language overlay, built the same way: a fresh requester, one delayed focus request on the
    // first entry (French), and Back and outside taps close it.
    if (showLanguageDialog) {
        val firstLangReq = remember { FocusRequester() }
        BackHandler { showLanguageDialog = false }
        LaunchedEffect(Unit) {
            delay(100)
            try {
                firstLangReq.requestFocus()
            } catch (e: Exception) {}
        }

        Dialog(onDismissRequest = { showLanguageDialog = false }) {
            // LanguageSelector receives the view model so that choosing an entry sets the language
            // and closes the dialog in one handler.
            LanguageSelector(langState, firstLangReq, viewModel, showLanguageDialogState)
        }
    }

    // Logout confirmation. The delayed focus lands on Cancel, so a stray OK press right after
    // opening does not log out.
    if (showLogoutConfirmDialog) {
        val cancelReq = remember { FocusRequester() }
        BackHandler { showLogoutConfirmDialog = false }
        LaunchedEffect(Unit) {
            delay(100)
            try {
                cancelReq.requestFocus()
            } catch (e: Exception) {}
        }

        Dialog(onDismissRequest = { showLogoutConfirmDialog = false }) {
            // A Card's content lambda runs in a ColumnScope. That receiver lets the ColumnScope
            // extension LogoutDialogContent be called inside it.
            Card(
                modifier = Modifier.fillMaxWidth(0.88f).padding(16.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF14141E)),
                border = BorderStroke(1.5.dp, Color(0xFFFF4444).copy(alpha = 0.8f))
            ) {
                // The flag State is passed down so Cancel and Logout can close the dialog
                // themselves.
                LogoutDialogContent(langState, viewModel, showLogoutConfirmDialogState, cancelReq)
            }
        }
    }

    // Exit confirmation. Focus starts on No for the same reason as Cancel above. ExitConfirmDialog
    // opens its own Dialog window.
    if (showExitConfirmDialog) {
        val cancelExitRequest = remember { FocusRequester() }
        BackHandler { showExitConfirmDialog = false }
        LaunchedEffect(Unit) {
            delay(100)
            try {
                cancelExitRequest.requestFocus()
            } catch (e: Exception) {}
        }

        // lang is passed as a value, so the dialog's texts follow the language at each
        // recomposition of HomeScreen.
        ExitConfirmDialog(lang, showExitConfirmDialogState, cancelExitRequest, context)
    }

    // Auto update overlay. It has no dismiss path at all: the callback is empty and Back and
    // outside taps are turned off. It disappears only when isAutoUpdating turns false.
    if (isAutoUpdating) {
        androidx.compose.ui.window.Dialog(
            onDismissRequest = { /* Blocked */ },
            properties = androidx.compose.ui.window.DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            // The progress value is wrapped in a State, which AutoUpdateCard reads for its percent
            // and bar.
            AutoUpdateCard(isPortrait, rememberUpdatedState(autoUpdateProgress), langState)
        }
    }

    // Manual update overlay, drawn while its saveable flag is set.
    if (showManualUpdateDialog) {
        // The manual update state is collected only while this dialog is in composition.
        val updateState by viewModel.manualUpdateState.collectAsState()
        // While an update runs, Back, outside taps and the dismiss callback all leave the dialog
        // open.
        val isUpdatingInProg = updateState is ManualUpdateState.InProgress
        // primaryReq goes to the Yes button through the confirm parameter, errorReq to the Close
        // button of the error view.
        val primaryReq = remember { FocusRequester() }
        val errorReq = remember { FocusRequester() }

        // Resets before hiding, so the next opening starts from the view model's reset state
        // rather than a leftover error.
        BackHandler(enabled = !isUpdatingInProg) {
            viewModel.resetManualUpdateState()
            showManualUpdateDialog = false
        }

        // Keyed on the state, so each new emission cancels the previous run. The close after 100%
        // runs in closeScope instead: the view model's own return to Idle 400 ms later would cancel
        // it and bring the Yes/No question back.
        val closeScope = rememberCoroutineScope()
        LaunchedEffect(updateState) {
            when (val state = updateState) {
                is ManualUpdateState.Idle -> {
                    // Idle: Yes is focused after 100 ms, once the window has composed its buttons.
                    delay(100)
                    try {
                        primaryReq.requestFocus()
                    } catch (e: Exception) {}
                }
                is ManualUpdateState.InProgress -> {
                    // Close the dialog shortly after the update completes
                    if (state.progress >= 100) {
                        // The dialog closes 400 ms after progress reaches 100.
                        closeScope.launch {
                            delay(400)
                            showManualUpdateDialog = false
                            viewModel.resetManualUpdateState()
                        }
                    }
                }
                is ManualUpdateState.Error -> {
                    // Error: the Close button is focused once the error view has been composed.
                    delay(100)
                    try {
                        errorReq.requestFocus()
                    } catch (e: Exception) {}
                }
            }
        }

        // Dismisses only when no update is running. The same check turns the window's Back and
        // outside-tap dismissal off during an update.
        Dialog(
            onDismissRequest = {
                if (!isUpdatingInProg) {
                    viewModel.resetManualUpdateState()
                    showManualUpdateDialog = false
                }
            },
            properties = androidx.compose.ui.window.DialogProperties(
                dismissOnBackPress = !isUpdatingInProg,
                dismissOnClickOutside = !isUpdatingInProg
            )
        ) {
            // The argument order matters: the error requester comes before the state and language,
            // and the confirm requester last, as manualUpdateCardContent declares them.
            manualUpdateCardContent(isPortrait, showManualUpdateDialogState, viewModel, rememberUpdatedState(updateState), langState, errorReq, primaryReq)
        }
    }
}

// Round gradient button of the first layout's top bar.
@Composable
private fun HomeScreenButton(
    icon: ImageVector,
    gradientColors: List<Color>,
    onPress: () -> Unit,
    contentDesc: String? = null,
    focusRequester: FocusRequester? = null
) {
    // The same interaction source goes to tvClickable, and collectIsFocusedAsState turns its focus
    // events into the gold ring below.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // 40 dp circle. The gradient fill and the 2 dp border are clipped to it. The border is
    // transparent until focused, so focus changes only its colour, never the layout. The requester
    // is attached only when one is given; the refresh button has none.
    Box(
        modifier = Modifier
            .size(40.dp)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .clip(CircleShape)
            .background(Brush.linearGradient(gradientColors))
            .border(2.dp, if (isFocused) GoldBorderColor else Color.Transparent, CircleShape)
            .tvClickable(interactionSource, onClick = onPress),
        contentAlignment = Alignment.Center
    ) {
        // White icon at half the button's size. contentDesc is null for every call except the
        // refresh button, which gets a localized description.
        Icon(icon, contentDescription = contentDesc, tint = Color.White, modifier = Modifier.size(20.dp))
    }
}

// Category cards of the first layout (phone list: wide and compact; landscape carousel: tall),
// showing the title that layout picks; the auto-focus target takes focus when it appears.
@Composable
private fun HomeWideCategoryCard(category: TallCategoryData, title: String, focusReq: FocusRequester, isAutoFocusTarget: Boolean) =
    HomeTallCategoryCard(category, title, focusReq, isAutoFocusTarget, 320.dp, 110.dp)

/**
 * Common body of the first layout's cards. It renders a TallCategoryCard with all three titles
 * replaced by the title the layout already chose and an empty language code, so getTitle returns
 * that title whichever branch it takes. Its onClick is empty, so these cards take focus but do
 * nothing when pressed.
 */
@Composable
private fun HomeTallCategoryCard(
    category: TallCategoryData,
    title: String,
    focusReq: FocusRequester,
    isAutoFocusTarget: Boolean,
    width: Dp = 170.dp,
    height: Dp = 300.dp
) {
    // Keyed on the flag: runs on first composition and whenever the flag changes, and requests
    // focus only when it becomes true. runCatching drops the exception an unattached requester
    // throws.
    LaunchedEffect(isAutoFocusTarget) {
        if (isAutoFocusTarget) runCatching { focusReq.requestFocus() }
    }
    // isCompact follows height: 110 dp, the wide card, is compact and 300 dp, the tall default, is
    // not. The wide card therefore gets the smaller padding, icon and title.
    TallCategoryCard(category.copy(titleFr = title, titleAr = title, titleEn = title), "", width, height, isCompact = height < 200.dp, focusRequester = focusReq) {}
}

/**
 * Accessors for the State and MutableState objects that HomeScreen creates. Each returns or sets
 * .value. A read made inside a composable, a draw block or a layer block subscribes that scope to
 * the state, so a later write redraws or recomposes it.
 */
private fun readSavedUser(savedUserDelegate: State<String>): String {
        return savedUserDelegate.value
    }
private fun readSavedExpDate(savedExpDateDelegate: State<String>): String {
        return savedExpDateDelegate.value
    }
private fun readFormattedExpDate(formattedExpDateDelegate: State<String>): String {
        return formattedExpDateDelegate.value
    }
/**
 * Public readers, used by the language dialog content and the kids mode helpers.
 */
fun readLang(langDelegate: State<String>): String {
        return langDelegate.value
    }
fun readAppConfig(appConfigDelegate: State<AppConfig>): AppConfig {
        return appConfigDelegate.value
    }
private fun readHasUnreadNotification(hasUnreadNotificationDelegate: State<Boolean>): Boolean {
        return hasUnreadNotificationDelegate.value
    }
fun readIsKidsModeEnabled(isKidsModeEnabledDelegate: State<Boolean>): Boolean {
        return isKidsModeEnabledDelegate.value
    }
private fun readKidsModePin(kidsModePinDelegate: State<String>): String {
        return kidsModePinDelegate.value
    }
fun readAllowedKidsSections(allowedKidsSectionsDelegate: State<Set<String>>): Set<String> {
        return allowedKidsSectionsDelegate.value
    }
/**
 * Getter and setter pairs, one pair per dialog flag. A setter write recomposes every scope that
 * read the flag, which is how overlays open and close from plain functions.
 */
private fun getShowKidsSettingsDialog(showKidsSettingsDialogDelegate: MutableState<Boolean>): Boolean {
        return showKidsSettingsDialogDelegate.value
    }
private fun setShowKidsSettingsDialog(showKidsSettingsDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showKidsSettingsDialogDelegate.value = value
    }
private fun getShowKidsVerifyForConfig(showKidsVerifyForConfigDelegate: MutableState<Boolean>): Boolean {
        return showKidsVerifyForConfigDelegate.value
    }
private fun setShowKidsVerifyForConfig(showKidsVerifyForConfigDelegate: MutableState<Boolean>, value: Boolean) {
        showKidsVerifyForConfigDelegate.value = value
    }
private fun getShowSubscriptionDialog(showSubscriptionDialogDelegate: MutableState<Boolean>): Boolean {
        return showSubscriptionDialogDelegate.value
    }
private fun setShowSubscriptionDialog(showSubscriptionDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showSubscriptionDialogDelegate.value = value
    }
private fun getShowLanguageDialog(showLanguageDialogDelegate: MutableState<Boolean>): Boolean {
        return showLanguageDialogDelegate.value
    }
private fun setShowLanguageDialog(showLanguageDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showLanguageDialogDelegate.value = value
    }
private fun getShowLogoutConfirmDialog(showLogoutConfirmDialogDelegate: MutableState<Boolean>): Boolean {
        return showLogoutConfirmDialogDelegate.value
    }
private fun setShowLogoutConfirmDialog(showLogoutConfirmDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showLogoutConfirmDialogDelegate.value = value
    }
private fun getShowExitConfirmDialog(showExitConfirmDialogDelegate: MutableState<Boolean>): Boolean {
        return showExitConfirmDialogDelegate.value
    }
private fun setShowExitConfirmDialog(showExitConfirmDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showExitConfirmDialogDelegate.value = value
    }
/**
 * Each call returns a new flag that starts hidden. HomeScreen wraps it in remember, so one
 * instance lives per dialog while the screen stays composed.
 */
fun newHiddenFlagState(): MutableState<Boolean> = mutableStateOf(false)
private fun getShowManualUpdateDialog(showManualUpdateDialogDelegate: MutableState<Boolean>): Boolean {
        return showManualUpdateDialogDelegate.value
    }
private fun setShowManualUpdateDialog(showManualUpdateDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showManualUpdateDialogDelegate.value = value
    }
private fun readIsAutoUpdating(isAutoUpdatingDelegate: State<Boolean>): Boolean {
        return isAutoUpdatingDelegate.value
    }
private fun readAutoUpdateProgress(autoUpdateProgressDelegate: State<Int>): Int {
        return autoUpdateProgressDelegate.value
    }
/**
 * Sets the exit flag to true, which makes HomeScreen compose the exit confirmation.
 */
fun showExitConfirmDialogOnConfirm(showExitConfirmDialogDelegate: MutableState<Boolean>) {
        setShowExitConfirmDialog(showExitConfirmDialogDelegate, true)
    }
private fun getCurrentTime(currentTimeDelegate: MutableState<String>): String {
        return currentTimeDelegate.value
    }
private fun setCurrentTime(currentTimeDelegate: MutableState<String>, value: String) {
        currentTimeDelegate.value = value
    }
private fun getCurrentDate(currentDateDelegate: MutableState<String>): String {
        return currentDateDelegate.value
    }
private fun setCurrentDate(currentDateDelegate: MutableState<String>, value: String) {
        currentDateDelegate.value = value
    }
private fun readLastFocusedCategory(lastFocusedCategoryDelegate: State<String>): String {
        return lastFocusedCategoryDelegate.value
    }
/**
 * Same shape as newHiddenFlagState: a new flag starting at false.
 */
fun newLaunchFlagState(): MutableState<Boolean> = mutableStateOf(false)
private fun getIsFirstLaunchFocusDone(isFirstLaunchFocusDoneDelegate: MutableState<Boolean>): Boolean {
        return isFirstLaunchFocusDoneDelegate.value
    }
private fun setIsFirstLaunchFocusDone(isFirstLaunchFocusDoneDelegate: MutableState<Boolean>, value: Boolean) {
        isFirstLaunchFocusDoneDelegate.value = value
    }

// ─── Badge notification ───────────────────────────────────────────────────────
@Composable
private fun ColumnScope.NotificationBadge(
    isPortrait: Boolean,
    notifFocusedState: androidx.compose.runtime.State<Boolean>
) {
    // Bell inside padding that grows in landscape. Its colour is the only focus cue.
    androidx.compose.foundation.layout.Box(
        modifier = Modifier.padding(horizontal = if (isPortrait) 9.dp else 11.dp, vertical = if (isPortrait) 5.dp else 7.dp),
        contentAlignment = Alignment.Center
    ) {
        // isNotifFocused reads the state during composition, so each focus change recomposes this
        // icon with the other tint.
        Icon(
            Icons.Default.Notifications,
            contentDescription = "Notifications",
            modifier = Modifier.size(if (isPortrait) 15.dp else 18.dp),
            tint = if (isNotifFocused(notifFocusedState)) GoldBorderColor else goldPrimary
        )
    }
}

private fun isExpFocused(state: State<Boolean>): Boolean = state.value

private fun expScale(state: State<Float>): Float = state.value

// Scales the subscription card uniformly with the animated focus scale.
private fun GraphicsLayerScope.applyExpScale(expScaleState: State<Float>) {
    // The State is read inside the layer block, so each frame of a running scale animation re-runs
    // only this block and not the composable that set it up.
    scaleX = expScale(expScaleState)
    scaleY = expScale(expScaleState)
}

/**
 * Opens the subscription dialog through the shared setter.
 */
private fun openSubscriptionDialog(showSubscriptionDialog: MutableState<Boolean>) {
    setShowSubscriptionDialog(showSubscriptionDialog, true)
}

// ─── Subscription row — Security icon + expiry text ──────────────────────────
@Composable
private fun ColumnScope.SubscriptionRow(
    isPortrait: Boolean,
    displayExp: String,
    expFocusedState: androidx.compose.runtime.State<Boolean>
) {
    // Padding and icon size shrink in portrait, with 6 dp between the shield and the expiry text.
    Row(
        modifier = Modifier
            .padding(horizontal = if (isPortrait) 8.dp else 12.dp, vertical = if (isPortrait) 4.dp else 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Icon(
            Icons.Default.Security,
            contentDescription = "Abonnement",
            modifier = Modifier.size(if (isPortrait) 12.dp else 15.dp),
            tint = if (isExpFocused(expFocusedState)) GoldBorderColor else goldPrimary
        )
        // The text takes the same focus colour as the icon, so the whole row turns bright gold
        // together.
        Text(
            text = displayExp,
            color = if (isExpFocused(expFocusedState)) GoldBorderColor else goldPrimary,
            fontSize = if (isPortrait) 9.sp else 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Language picker body: a card at 85% of the dialog width with a gold border, around
 * LanguageSelectorContent. The requester passed in ends up on the first entry, so HomeScreen's
 * delayed focus request lands on French.
 */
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
        // The content is a separate composable, so the card's border and width can change without
        // touching the entries.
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
    // Header icon and title, a divider, one card per language, then Cancel, with 12 dp between
    // each.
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

        // The title follows the current language, read from the State on each recomposition.
        Text(
            text = when (readLang(lang)) {
                "ar" -> "اختيار اللغة"
                "en" -> "Choose Language"
                else -> "Choisir la Langue"
            },
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )

        // Faint gold divider at 30% alpha between header and entries.
        HorizontalDivider(color = GoldBorderColor.copy(alpha = 0.3f))

        // Language options — gold focus border on TV
        val languages = listOf("Français" to "fr", "العربية" to "ar", "English" to "en")
        // Fixed order: French, Arabic, English. remember inside the loop is tied to call position,
        // so each index keeps its own interaction source. Changing the list at run time would hand
        // sources to other entries.
        languages.forEachIndexed { index, (name, code) ->
            val isSelected = readLang(lang) == code
            val interactionSource = remember { MutableInteractionSource() }
            // Kept as State so LanguageOption and the colour choices below read focus themselves.
            val langFocusState = interactionSource.collectIsFocusedAsState()

            // The first language item carries the focus requester
            val baseModifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .then(if (index == 0) Modifier.focusRequester(firstLangFocusRequester) else Modifier)
            // In the modifier chain the requester comes before focusable, so the first entry's
            // requester reaches this card's focus target. The card is focusable and clickable on
            // the same source.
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
                        // Focus wins over selection: a focused entry uses the focus fill even when
                        // it is the current language.
                        isLangFocused(langFocusState) -> Color(0xFF383020)
                        isSelected -> Color(0xFF2B2515)
                        else -> Color(0xFF1E1E28)
                    },
                ),
                border = BorderStroke(
                    if (isLangFocused(langFocusState)) 2.5.dp else if (isSelected) 1.5.dp else 0.5.dp,
                    when {
                        // A focused entry gets a 2.5 dp goldPrimary border, the current language a
                        // 1.5 dp GoldBorderColor one, and the others a 0.5 dp faint gray line.
                        isLangFocused(langFocusState) -> goldPrimary
                        isSelected -> GoldBorderColor
                        else -> Color.Gray.copy(alpha = 0.4f)
                    },
                ),
            ) {
                // The entry content runs in the Card's ColumnScope, which LanguageOption needs as
                // its receiver.
                LanguageOption(name, isSelected, langFocusState)
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Cancel closes the dialog without changing the language.
        val cancelText = when (readLang(lang)) {
            "ar" -> "إلغاء"
            "en" -> "Cancel"
            else -> "Annuler"
        }
        val cancelInteraction = remember { MutableInteractionSource() }
        val cancelFocusState = cancelInteraction.collectIsFocusedAsState()
        // Cancel is 60% wide and 40 dp tall, transparent until focused, then filled with a dark
        // tone and a 2 dp gold border.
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
            // The same content composable also fills the logout dialog's cancel card.
            CancelOptionContent(cancelText, cancelFocusState)
        }
    }
}

private fun isLangFocused(focus: State<Boolean>): Boolean = focus.value

private fun isCancelFocused(focus: State<Boolean>): Boolean = focus.value

/**
 * Language first, then hide: the dialog closes after the view model has received the new code.
 */
private fun selectLanguage(
    viewModel: MainViewModel,
    languageCode: String,
    showLanguageDialog: MutableState<Boolean>,
) {
    viewModel.setLanguage(languageCode)
    setShowLanguageDialog(showLanguageDialog, false)
}

// Content of the logout confirmation dialog, with its cancel and logout buttons.
@Composable
fun ColumnScope.LogoutDialogContent(
    langState: State<String>,
    viewModel: MainViewModel,
    showLogoutConfirmDialog: MutableState<Boolean>,
    cancelFocusRequester: FocusRequester
) {
    // A delegate over the State, so each read gets the current language.
    val lang by langState
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Red exit icon heading the confirmation.
        Icon(
            Icons.AutoMirrored.Filled.ExitToApp,
            contentDescription = "Déconnexion",
            modifier = Modifier.size(44.dp),
            tint = Color(0xFFFF4444)
        )
        
        // Title and message are chosen per language. Any code other than ar or en gets French.
        val confirmTitle = when (lang) {
            "ar" -> "تأكيد تسجيل الخروج"
            "en" -> "Confirm Logout"
            else -> "Confirmer la Déconnexion"
        }
        val confirmMessage = when (lang) {
            "ar" -> "هل تريد حقاً تسجيل الخروج وإعادة تعيين الجلسة؟"
            "en" -> "Do you really want to log out and reset the session?"
            else -> "Voulez-vous vraiment vous déconnecter et réinitialiser la session ?"
        }
        Text(
            confirmTitle,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            confirmMessage,
            color = Color.LightGray,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
        
        val btnCancel = when (lang) {
            "ar" -> "إلغاء"
            "en" -> "Cancel"
            else -> "Annuler"
        }
        val btnLogout = when (lang) {
            "ar" -> "خروج"
            "en" -> "Log out"
            else -> "Déconnecter"
        }
        // Cancel on the left, Logout on the right, equal widths through weight(1f).
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            val cancelInteractionSource = remember { MutableInteractionSource() }
            // The State object is kept, not just its value, so CancelOptionContent can read the
            // focus state itself.
            val cancelFocusState = cancelInteractionSource.collectIsFocusedAsState()
            val isCancelFocused by cancelFocusState
            // Cancel carries the requester that HomeScreen focuses 100 ms after opening, so it is
            // the default choice.
            Card(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .focusRequester(cancelFocusRequester)
                    .focusable(interactionSource = cancelInteractionSource)
                    .tvClickable(cancelInteractionSource) {
                        // Only hides the dialog; the session is not touched.
                        setShowLogoutConfirmDialog(showLogoutConfirmDialog, false)
                    },
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isCancelFocused) Color(0xFF282836) else Color(0xFF1E1E28)
                ),
                border = BorderStroke(
                    width = if (isCancelFocused) 2.5.dp else 1.dp,
                    color = if (isCancelFocused) GoldBorderColor else Color.Gray.copy(alpha = 0.5f)
                )
            ) {
                CancelOptionContent(btnCancel, cancelFocusState)
            }
            
            val logoutInteractionSource = remember { MutableInteractionSource() }
            val isLogoutFocused by logoutInteractionSource.collectIsFocusedAsState()
            // Logout card: red fill that brightens when focused, and a gold border only then.
            Card(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .focusable(interactionSource = logoutInteractionSource)
                    .tvClickable(logoutInteractionSource) {
                        // Ends the session through the view model, then closes the dialog.
                        logout(viewModel, showLogoutConfirmDialog)
                    },
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isLogoutFocused) Color(0xFFE53935) else Color(0xFFC62828)
                ),
                border = BorderStroke(
                    width = if (isLogoutFocused) 2.5.dp else 0.dp,
                    color = if (isLogoutFocused) GoldBorderColor else Color.Transparent
                )
            ) {
                // White label centred in the card.
                OuiButtonContent(btnLogout)
            }
        }
    }
}

// Yes of the logout confirmation: the session ends and the dialog closes.
private fun logout(viewModel: MainViewModel, showLogoutConfirmDialog: MutableState<Boolean>) {
    // The view model's logout runs before the flag is cleared.
    viewModel.logout()
    setShowLogoutConfirmDialog(showLogoutConfirmDialog, false)
}

/**
 * Body of the automatic update card: a spinning sync icon, a fixed loading title, the received
 * percent, an animated bar and a localized warning. Both inputs arrive as State objects and are
 * read through delegates here.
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
        // One full turn every 1200 ms. RepeatMode.Restart jumps back to 0, so the spin never
        // reverses.
        val rotationTransition = rememberInfiniteTransition(label = "auto_update_rot")
        val rotation by rotationTransition.animateFloat(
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
        // The percent text shows the value as received, without clamping.
        Text(
            text = "${autoUpdateProgress}%",
            color = goldPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black
        )
        // The bar's target is clamped to 1..100 before dividing, so 0 still shows a 1% sliver and
        // 250 a full bar. tween(300) smooths each jump; for example 40 to 60 glides over 0.3 s.
        val animatedProgress by animateFloatAsState(
            targetValue = (autoUpdateProgress.coerceIn(1, 100) / 100f),
            animationSpec = tween(300),
            label = "auto_progress_anim"
        )
        // progress is a lambda, so the bar reads animatedProgress when it draws.
        LinearProgressIndicator(
            progress = { animatedProgress },
            modifier = Modifier.fillMaxWidth().height(10.dp).clip(RoundedCornerShape(5.dp)),
            color = goldPrimary,
            trackColor = Color(0xFF282836)
        )
        // Localized warning. Codes other than ar and en get French.
        val msg = if (lang == "ar") "يرجى الانتظار وعدم إغلاق التطبيق"
                  else if (lang == "en") "Please wait, do not close the app"
                  else "Veuillez patienter, ne quittez pas l'application"
        Text(msg, color = Color.Gray, fontSize = 11.sp, textAlign = TextAlign.Center)
    }
}

/**
 * Hides the manual update dialog, then resets the view model's manual update state.
 */
fun dismissManualUpdateDialog(
    viewModel: MainViewModel,
    showManualUpdateDialogDelegate: MutableState<Boolean>
) {
    // A local delegate over the MutableState: assigning it writes the shared flag.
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
    // While an update runs the call does nothing, which keeps the dialog up until the update ends.
    if (!isUpdating) {
        var showManualUpdateDialog by showManualUpdateDialogDelegate
        showManualUpdateDialog = false
        viewModel.resetManualUpdateState()
    }
}

/**
 * Card around ManualUpdateCardContent: 95% of the dialog width in portrait, 58% in landscape, with
 * a gold border.
 */
@Composable
private fun manualUpdateCardContent(
    isPortrait: Boolean,
    showManualUpdateDialogDelegate: MutableState<Boolean>,
    viewModel: MainViewModel,
    manualUpdateStateDelegate: State<ManualUpdateState>,
    langDelegate: State<String>,
    errorFocusRequester: FocusRequester,
    confirmFocusRequester: FocusRequester
) {
    Card(
        modifier = Modifier
            .fillMaxWidth(if (isPortrait) 0.95f else 0.58f)
            .padding(16.dp),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF14141E)),
        border = BorderStroke(1.5.dp, GoldBorderColor)
    ) {
        // Positional arguments: the error requester first and the confirm requester last, as
        // ManualUpdateCardContent declares them.
        ManualUpdateCardContent(
            errorFocusRequester,
            showManualUpdateDialogDelegate,
            viewModel,
            manualUpdateStateDelegate,
            langDelegate,
            confirmFocusRequester
        )
    }
}

// Body of the update card on the home screen: the icon, texts,
// progress bar and the choice or close buttons for each manual update state.
@Composable
fun ColumnScope.ManualUpdateCardContent(
    errorFocusRequester: FocusRequester,
    showManualUpdateDialog: MutableState<Boolean>,
    viewModel: MainViewModel,
    manualUpdateState: State<ManualUpdateState>,
    lang: State<String>,
    confirmFocusRequester: FocusRequester
) {
                                                        // One column for all three states. Only the branch
                                                        // matching the current state is composed, so leaving
                                                        // a state drops that branch's remembered sources and
                                                        // animations.
                                                        Column(
                                                            modifier = Modifier.padding(24.dp),
                                                            horizontalAlignment = Alignment.CenterHorizontally,
                                                            verticalArrangement = Arrangement.spacedBy(16.dp)
                                                        ) {
                                                            // Reading manualUpdateState.value here subscribes
                                                            // this composable, so each new state from the view
                                                            // model switches the branch.
                                                            when (val state = manualUpdateState.value) {
                                                                is ManualUpdateState.Idle -> {
                                                                    // Idle: asks whether to update channels and movies
                                                                    // now, with No and Yes buttons.
                                                                    Icon(
                                                                        imageVector = Icons.Default.Refresh,
                                                                        contentDescription = "Mise à jour",
                                                                        tint = goldPrimary,
                                                                        modifier = Modifier.size(46.dp)
                                                                    )
                                                                    val title = when (lang.value) {
                                                                        "ar" -> "تحديث المحتوى"
                                                                        "en" -> "Update Content"
                                                                        else -> "Mise à jour"
                                                                    }
                                                                    val desc = when (lang.value) {
                                                                        "ar" -> "هل تريد تحديث القنوات والأفلام الآن؟"
                                                                        "en" -> "Do you want to update channels and movies now?"
                                                                        else -> "Voulez-vous mettre à jour les chaînes et les films maintenant ?"
                                                                    }
                                                                    Text(
                                                                        text = title,
                                                                        color = Color.White,
                                                                        fontSize = 18.sp,
                                                                        fontWeight = FontWeight.Bold
                                                                    )
                                                                    Text(
                                                                        text = desc,
                                                                        color = Color.LightGray,
                                                                        fontSize = 14.sp,
                                                                        textAlign = TextAlign.Center
                                                                    )
                                                                    // No on the left, Yes on the right, equal width.
                                                                    Row(
                                                                        modifier = Modifier.fillMaxWidth(),
                                                                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                                                                        verticalAlignment = Alignment.Top
                                                                    ) {
                                                                        // Bouton Non
                                                                        val noLabel = when (lang.value) {
                                                                            "ar" -> "لا"
                                                                            "en" -> "No"
                                                                            else -> "Non"
                                                                        }
                                                                        // No has its own focus source and no requester, so
                                                                        // the initial focus never lands here.
                                                                        val noSource = remember { MutableInteractionSource() }
                                                                        val noFocused by noSource.collectIsFocusedAsState()
                                                                        Card(
                                                                            modifier = Modifier
                                                                                .weight(1f)
                                                                                .height(48.dp)
                                                                                .focusable(true, noSource)
                                                                                .tvClickable(noSource) {
                                                                                    // No closes the dialog and calls
                                                                                    // resetManualUpdate(showDialog = true) on the view
                                                                                    // model.
                                                                                    showManualUpdateDialog.value = false
                                                                                    viewModel.resetManualUpdate(showDialog = true)
                                                                                },
                                                                            shape = RoundedCornerShape(10.dp),
                                                                            colors = CardDefaults.cardColors(
                                                                                containerColor = if (noFocused) Color(0xFF282836) else Color(0xFF1E1E28)
                                                                            ),
                                                                            border = BorderStroke(
                                                                                if (noFocused) 2.5.dp else 1.dp,
                                                                                if (noFocused) GoldBorderColor else Color.Gray.copy(alpha = 0.5f)
                                                                            )
                                                                        ) {
                                                                            Box(
                                                                                modifier = Modifier.fillMaxSize(),
                                                                                contentAlignment = Alignment.Center
                                                                            ) {
                                                                                Text(
                                                                                    text = noLabel,
                                                                                    color = if (noFocused) Color.White else Color.LightGray,
                                                                                    fontWeight = FontWeight.Bold
                                                                                )
                                                                            }
                                                                        }
                                                                        // Bouton Oui
                                                                        val yesLabel = when (lang.value) {
                                                                            "ar" -> "نعم"
                                                                            "en" -> "Yes"
                                                                            else -> "Oui"
                                                                        }
                                                                        // Yes carries the confirm requester, which
                                                                        // HomeScreen's Idle effect focuses after 100 ms.
                                                                        val yesSource = remember { MutableInteractionSource() }
                                                                        val yesFocused by yesSource.collectIsFocusedAsState()
                                                                        // Yes starts the update through
                                                                        // triggerManualUpdateNow and leaves the dialog open.
                                                                        // The view model's next states move it to the
                                                                        // progress or error branch.
                                                                        Card(
                                                                            modifier = Modifier
                                                                                .weight(1f)
                                                                                .height(48.dp)
                                                                                .focusRequester(confirmFocusRequester)
                                                                                .focusable(true, yesSource)
                                                                                .tvClickable(yesSource) { viewModel.triggerManualUpdateNow() },
                                                                            shape = RoundedCornerShape(10.dp),
                                                                            colors = CardDefaults.cardColors(
                                                                                containerColor = if (yesFocused) goldPrimary else Color(0xFF2B2515)
                                                                            ),
                                                                            border = BorderStroke(
                                                                                if (yesFocused) 2.5.dp else 1.dp,
                                                                                if (yesFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.6f)
                                                                            )
                                                                        ) {
                                                                            Box(
                                                                                modifier = Modifier.fillMaxSize(),
                                                                                contentAlignment = Alignment.Center
                                                                            ) {
                                                                                // Black label on the gold focused fill, white on the
                                                                                // dark unfocused one.
                                                                                Text(
                                                                                    text = yesLabel,
                                                                                    color = if (yesFocused) Color.Black else Color.White,
                                                                                    fontWeight = FontWeight.Bold
                                                                                )
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                is ManualUpdateState.InProgress -> {
                                                                    // Rotation infinie de l'icône
                                                                    val infiniteTransition =
                                                                        rememberInfiniteTransition(label = "update_rotation")
                                                                    // Same 1200 ms linear spin as the automatic update
                                                                    // card.
                                                                    val iconRotation by infiniteTransition.animateFloat(
                                                                        initialValue = 0f,
                                                                        targetValue = 360f,
                                                                        animationSpec = infiniteRepeatable(
                                                                            animation = tween(
                                                                                durationMillis = 1200,
                                                                                easing = LinearEasing
                                                                            ),
                                                                            repeatMode = RepeatMode.Restart
                                                                        ),
                                                                        label = "icon_rotation"
                                                                    )

                                                                    Icon(
                                                                        imageVector = Icons.Default.Sync,
                                                                        contentDescription = "Loading",
                                                                        tint = goldPrimary,
                                                                        modifier = Modifier
                                                                            .size(48.dp)
                                                                            .rotate(iconRotation)
                                                                    )

                                                                    Text(
                                                                        text = "Loading.....",
                                                                        color = Color.White,
                                                                        fontSize = 18.sp,
                                                                        fontWeight = FontWeight.Bold
                                                                    )

                                                                    // The text shows the raw progress; the bar below
                                                                    // uses a clamped copy.
                                                                    Text(
                                                                        text = "${state.progress}%",
                                                                        color = goldPrimary,
                                                                        fontSize = 28.sp,
                                                                        fontWeight = FontWeight.Black
                                                                    )

                                                                    // Barre de progression animée AVEC minimum visible à 1%
                                                                    val displayProgress =
                                                                        state.progress.coerceIn(
                                                                            1,
                                                                            100
                                                                        )
                                                                    // Clamped to 1..100 and then divided: progress 0
                                                                    // gives a 0.01 bar and 47 gives 0.47. The tween
                                                                    // eases over 300 ms toward each new value.
                                                                    val animatedProgress by animateFloatAsState(
                                                                        targetValue = displayProgress / 100f,
                                                                        animationSpec = tween(
                                                                            durationMillis = 300
                                                                        ),
                                                                        label = "update_progress_anim"
                                                                    )
                                                                    LinearProgressIndicator(
                                                                        progress = { animatedProgress },
                                                                        modifier = Modifier
                                                                            .fillMaxWidth()
                                                                            .height(10.dp)
                                                                            .clip(
                                                                                RoundedCornerShape(
                                                                                    5.dp
                                                                                )
                                                                            ),
                                                                        color = goldPrimary,
                                                                        trackColor = Color(0xFF282836)
                                                                    )

                                                                    // Same localized warning as the automatic update
                                                                    // card.
                                                                    val downloadingLabel =
                                                                        when (lang.value) {
                                                                            "ar" -> "يرجى الانتظار وعدم إغلاق التطبيق"
                                                                            "en" -> "Please wait, do not close the app"
                                                                            else -> "Veuillez patienter, ne quittez pas l'application"
                                                                        }
                                                                    Text(
                                                                        text = downloadingLabel,
                                                                        color = Color.Gray,
                                                                        fontSize = 11.sp,
                                                                        textAlign = TextAlign.Center
                                                                    )
                                                                }
                                                                is ManualUpdateState.Error -> {
                                                                    // Error: red icon, localized title, the view model's
                                                                    // message and one Close button.
                                                                    Icon(
                                                                        imageVector = Icons.Default.ErrorOutline,
                                                                        contentDescription = "Erreur",
                                                                        tint = Color(0xFFFF5252),
                                                                        modifier = Modifier.size(48.dp)
                                                                    )
                                                                    val errorTitle =
                                                                        when (lang.value) {
                                                                            "ar" -> "فشل التحديث"
                                                                            "en" -> "Update Failed"
                                                                            else -> "Échec de la mise à jour"
                                                                        }
                                                                    Text(
                                                                        text = errorTitle,
                                                                        color = Color.White,
                                                                        fontSize = 18.sp,
                                                                        fontWeight = FontWeight.Bold
                                                                    )
                                                                    // state.error is shown as given, centred.
                                                                    Text(
                                                                        text = state.error,
                                                                        color = Color.LightGray,
                                                                        fontSize = 13.sp,
                                                                        textAlign = TextAlign.Center
                                                                    )
                                                                    val closeLabel =
                                                                        when (lang.value) {
                                                                            "ar" -> "إغلاق"
                                                                            "en" -> "Close"
                                                                            else -> "Fermer"
                                                                        }
                                                                    // Close has the error requester, which HomeScreen
                                                                    // focuses 100 ms after an Error state arrives.
                                                                    val closeSource = remember { MutableInteractionSource() }
                                                                    val closeFocused by closeSource.collectIsFocusedAsState()
                                                                    Card(
                                                                        modifier = Modifier
                                                                            .fillMaxWidth(0.6f)
                                                                            .height(48.dp)
                                                                            .focusRequester(
                                                                                errorFocusRequester
                                                                            )
                                                                            .focusable(true, closeSource)
                                                                            .tvClickable(closeSource) {
                                                                                // Hides the dialog and calls resetManualUpdate()
                                                                                // with no argument, unlike No, which passes
                                                                                // showDialog = true.
                                                                                showManualUpdateDialog.value =
                                                                                    false
                                                                                viewModel.resetManualUpdate()
                                                                            },
                                                                        shape = RoundedCornerShape(10.dp),
                                                                        colors = CardDefaults.cardColors(
                                                                            containerColor = if (closeFocused) Color(0xFF282836) else Color(0xFF1E1E28)
                                                                        ),
                                                                        border = BorderStroke(
                                                                            if (closeFocused) 2.5.dp else 1.dp,
                                                                            if (closeFocused) GoldBorderColor else Color.Gray.copy(alpha = 0.5f)
                                                                        )
                                                                    ) {
                                                                        Box(
                                                                            modifier = Modifier.fillMaxSize(),
                                                                            contentAlignment = Alignment.Center
                                                                        ) {
                                                                            Text(
                                                                                text = closeLabel,
                                                                                color = if (closeFocused) Color.White else Color.LightGray,
                                                                                fontWeight = FontWeight.Bold
                                                                            )
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
}

/**
 * Label on the left in gray, value on the right in gold, pushed to opposite edges by SpaceBetween.
 */
@Composable
private fun SubscriptionDetailRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, color = Color.Gray, fontSize = 13.sp)
        Text(text = value, color = goldPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

// Routes to the callback when one is given, otherwise to the matching screen; unknown targets open the live screen.
internal fun handleCategoryNavigation(target: String, onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) {
    // When a callback is given it gets the raw target string, and the view model is not called.
    if (onNavigate != null) {
        onNavigate(target)
    } else {
        // Each known target maps to the Screen of the same name. The strings are the same ones the
        // categories use as navTargets and the bottom bar uses as routes.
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

// Tall category card with focus zoom, rotating border and optional lock overlay
@Composable
fun TallCategoryCard(
    data: TallCategoryData,
    currentLang: String,
    width: Dp,
    height: Dp,
    bgImageUrl: String? = null,
    isCompact: Boolean = false,
    isLocked: Boolean = false,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    onFocused: (() -> Unit)? = null,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    // One interaction source handles the card's focus. It goes to tvClickable, and isFocused,
    // derived from it, drives the zoom, colours, border, sound and the onFocused callback.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    val coroutineScope = rememberCoroutineScope()
    // Horizontal offset in px for the padlock column, at rest 0.
    val shakeOffset = remember { Animatable(0f) }
    // True during a denied tap and for 1.5 s after the shake. It turns the lock overlay red.
    val isAccessDenied = remember { mutableStateOf(false) }
    
    // Locked cards shake and flag the denial instead of opening
    val handleCardClick: () -> Unit = remember(isLocked, coroutineScope, onClick, shakeOffset) {
        {
            if (isLocked) {
                // Launched in the card's composition scope, so leaving composition cancels the
                // shake midway.
                coroutineScope.launch {
                    isAccessDenied.value = true
                    // Seven 60 ms steps, about 420 ms, swinging to -14, 14, -12, 12, -8 and 8 px
                    // and back to 0. A new tap mid-shake launches another coroutine. Animatable
                    // cancels the running animateTo, the older coroutine stops there, and only the
                    // newer one clears the flag.
                    shakeOffset.animateTo(-14f, tween(60))
                    shakeOffset.animateTo(14f, tween(60))
                    shakeOffset.animateTo(-12f, tween(60))
                    shakeOffset.animateTo(12f, tween(60))
                    shakeOffset.animateTo(-8f, tween(60))
                    shakeOffset.animateTo(8f, tween(60))
                    shakeOffset.animateTo(0f, tween(60))
                    // The red state stays 1.5 s after the shake, so a denied tap shows red for
                    // about 1.9 s in all.
                    delay(1500)
                    isAccessDenied.value = false
                }
            } else {
                // Unlocked: runs the caller's action.
                onClick()
            }
        }
    }

    // Play sound on focus
    LaunchedEffect(isFocused) {
        // Runs when focus is gained, not when it is lost. onFocused lets the caller learn which
        // category took focus.
        if (isFocused) {
            FocusSoundManager.playNavigationSound()
            onFocused?.invoke()
        }
    }

    // Dynamic scale animation — Premium zoom focus
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.10f else 1.0f,
        animationSpec = spring(
            dampingRatio = 0.8f,
            stiffness = 380f
        ),
        label = "tall_card_scale"
    )

    // Rotating border angle
    val infiniteTransition = rememberInfiniteTransition(label = "glow_transition")
    // One full turn every 3500 ms. The value is read only while the focused border draws.
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 3500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "border_rotate_angle"
    )

    // The title is recomputed only when the language or the data changes.
    val title = remember(currentLang, data) { data.getTitle(currentLang) }
    
    // Width of the gold border: 2.5 dp focused, 1.5 dp otherwise. Only the focused branch draws
    // it.
    val strokeWidth = if (isFocused) 2.5.dp else 1.5.dp

    // Glassmorphism smooth scrim colors
    val overlayTopColor by animateColorAsState(
        targetValue = if (isFocused) Color.Transparent else Color.Black.copy(alpha = 0.45f),
        animationSpec = tween(durationMillis = 350),
        label = "card_overlay_top"
    )
    // Three scrim stops animate over 350 ms. Unfocused they darken the poster toward the bottom at
    // 0.45, 0.68 and 0.9 alpha. Focused, all clear except a 0.1 bottom tint.
    val overlayMidColor by animateColorAsState(
        targetValue = if (isFocused) Color.Transparent else Color.Black.copy(alpha = 0.68f),
        animationSpec = tween(durationMillis = 350),
        label = "card_overlay_mid"
    )
    val overlayBottomColor by animateColorAsState(
        targetValue = if (isFocused) Color.Black.copy(alpha = 0.1f) else Color.Black.copy(alpha = 0.9f),
        animationSpec = tween(durationMillis = 350),
        label = "card_overlay_bottom"
    )

    // Main Structural Elements
    Box(
        modifier = modifier
            .width(width)
            .height(height)
            // Premium zIndex focus layering so expands in-place on top of neighbors
            .zIndex(if (isFocused) 20f else 1f)
            .graphicsLayer {
                // Scale and rounded clip are applied in the layer. clip = true cuts everything
                // drawn, the border strokes included, to the 14 dp rounded shape, and the scale
                // grows the card from its centre.
                scaleX = scale
                scaleY = scale
                clip = true
                shape = RoundedCornerShape(14.dp)
                ambientShadowColor = GoldBorderColor
                spotShadowColor = GoldBorderColor
            }
            .clip(RoundedCornerShape(14.dp))
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .tvClickable(
                interactionSource = interactionSource,
                onClick = handleCardClick
            )
            .background(
                if (isFocused) Color(0xFF181424) else Color(0xFF0F0F16)
            )
            .drawWithCache {
                // Built again only when the cache is invalidated, such as on a size change: the
                // corner radius in px and a five-stop colour list that starts and ends on the same
                // cyan.
                val outerRadius = 14.dp.toPx()
                val gradientColors = listOf(
                    Color(0xFF00E5FF),
                    Color(0xFFD500F9),
                    Color(0xFFFF1744),
                    Color(0xFFD500F9),
                    Color(0xFF00E5FF)
                )

                onDrawWithContent {
                    // Children first, then the strokes, so the border lies over the image and
                    // text.
                    drawContent()
                    
                    // isFocused is read inside the draw block. An unfocused card draws no border
                    // at all.
                    if (isFocused) {
                        // 1. Persistent Gold Border when focused
                        drawRoundRect(
                            color = GoldBorderColor,
                            size = size,
                            cornerRadius = CornerRadius(outerRadius, outerRadius),
                            style = Stroke(width = strokeWidth.toPx())
                        )

                        // 2. Conic Sweep Gradient rotating border when focused
                        // angle is read only here inside the draw lambda, so each frame of
                        // rotation redraws the card without recomposing it.
                        rotate(degrees = angle, pivot = Offset(size.width / 2f, size.height / 2f)) {
                            // The gold stroke is centred on the card edge, so the layer clip keeps
                            // only its inner half. The 5 dp sweep stroke is drawn after it, and
                            // the rotation turns that whole rounded rectangle, not only its
                            // colours.
                            drawRoundRect(
                                brush = Brush.sweepGradient(
                                    colors = gradientColors,
                                    center = Offset(size.width / 2f, size.height / 2f)
                                ),
                                size = size,
                                cornerRadius = CornerRadius(outerRadius, outerRadius),
                                style = Stroke(width = 5.dp.toPx())
                            )
                        }
                    }
                }
            }
    ) {
        // Poster image if it exists
        if (!bgImageUrl.isNullOrBlank()) {
            // Poster loaded by Coil and cropped to fill. Skipped for a null or blank URL.
            AsyncImage(
                model = bgImageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // Modern Glass Overlay Gradient or a nice ambient layout background if no poster
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    if (!bgImageUrl.isNullOrBlank()) {
                        // With a poster: the three animated stops lie over the image.
                        Brush.verticalGradient(
                            colors = listOf(
                                overlayTopColor,
                                overlayMidColor,
                                overlayBottomColor
                            )
                        )
                    } else {
                        // No poster: a faint bottom shade at 0.4 alpha of the animated bottom
                        // colour when unfocused, none when focused.
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                overlayBottomColor.copy(alpha = if (isFocused) 0f else 0.4f)
                            )
                        )
                    }
                )
        )

        // Content layout
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = if (isCompact) 10.dp else 14.dp,
                    vertical = if (isCompact) 16.dp else 24.dp
                ),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon / Picture
            val iconSize = if (isCompact) 42.dp else 56.dp
            // The weighted box takes the space the title and dash leave, so the icon stays centred
            // above them at any card height.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // bgResId wins when both are set. With neither, the weighted box stays empty and
                // the title keeps its place at the bottom.
                if (data.bgResId != null) {
                    // Drawable icon tinted gold: 42 dp when compact, 56 dp otherwise.
                    Icon(
                        painter = painterResource(id = data.bgResId),
                        contentDescription = title,
                        tint = if (isFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.9f),
                        modifier = Modifier.size(iconSize)
                    )
                } else if (data.icon != null) {
                    // Vector icon with the same tint rule.
                    Icon(
                        imageVector = data.icon,
                        contentDescription = title,
                        tint = if (isFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.9f),
                        modifier = Modifier.size(iconSize)
                    )
                }
            }

            // Text title description
            Text(
                text = title,
                color = if (isFocused) GoldBorderColor else Color.White,
                fontSize = if (isCompact) 14.sp else 17.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                letterSpacing = 0.8.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 6.dp)
            )

            // Small interactive dash separator
            Box(
                modifier = Modifier
                    .width(if (isFocused) 36.dp else 18.dp)
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(
                        if (isFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.25f)
                    )
            )
        }

        // Padlock overlay for locked categories
        if (isLocked) {
            // Red while the denial runs, gold at rest. The ring, lock icon and label share this
            // colour.
            val borderColor = if (isAccessDenied.value) Color(0xFFFF3333) else GoldBorderColor
            val bgColor = if (isAccessDenied.value) Color(0xFF3E1010).copy(alpha = 0.95f) else Color(0xFF2E2010).copy(alpha = 0.95f)
            
            // A dark veil at 72% over the whole card while it is locked.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.72f)),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.graphicsLayer {
                        // Only the padlock column moves. shakeOffset is read inside the layer
                        // block, so the translation updates each frame without recomposition.
                        translationX = shakeOffset.value
                    }
                ) {
                    // Circular padlock container
                    Box(
                        modifier = Modifier
                            .size(if (isCompact) 38.dp else 48.dp)
                            .clip(CircleShape)
                            .background(bgColor)
                            .border(1.5.dp, borderColor, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        // Lock icon in the same colour as the ring.
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = "Verrouillé",
                            tint = borderColor,
                            modifier = Modifier.size(if (isCompact) 20.dp else 26.dp)
                        )
                    }

                    // Label text indicating it's locked
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(
                                if (isAccessDenied.value) Color(0xFF2E0A0A).copy(alpha = 0.92f) else Color(0xFF15151F).copy(alpha = 0.9f)
                            )
                            .border(
                                1.dp, 
                                borderColor.copy(alpha = if (isAccessDenied.value) 0.9f else 0.5f), 
                                RoundedCornerShape(12.dp)
                            )
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = when {
                                // Label text: Arabic, English, or French for any other code.
                                currentLang == "ar" -> "مقفل"
                                currentLang == "en" -> "Locked"
                                else -> "Verrouillé"
                            },
                            color = borderColor,
                            fontSize = if (isCompact) 10.sp else 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun BottomActionButton(
    title: String,
    icon: ImageVector,
    isPortrait: Boolean,
    isLocked: Boolean = false,
    onClick: () -> Unit
) {
    // Focus drives the scale, colours and sound. tvClickable receives the same source.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    val coroutineScope = rememberCoroutineScope()
    // Offset in px, at rest 0.
    val shakeOffset = remember { Animatable(0f) }
    var isAccessDenied by remember { mutableStateOf(false) }
    
    // Rebuilt only when a key changes, like the category card's handler.
    val handleBtnClick: () -> Unit = remember(isLocked, coroutineScope, shakeOffset, onClick) {
        {
            if (isLocked) {
                // Runs in the composition's scope, so it is cancelled if the button leaves
                // composition.
                coroutineScope.launch {
                    // Shake the button while the access-denied state is shown
                    isAccessDenied = true
                    // The spring starts at 0 with target 0 and an initial velocity of 2000 px/s,
                    // so the button overshoots and rings back to rest with high bounce and high
                    // stiffness.
                    shakeOffset.animateTo(
                        targetValue = 0f,
                        animationSpec = spring(dampingRatio = Spring.DampingRatioHighBouncy, stiffness = Spring.StiffnessHigh),
                        initialVelocity = 2000f
                    )
                    // Cleared only when the spring settles. A new tap cancels the running
                    // animation, and the cancelled coroutine never reaches this line.
                    isAccessDenied = false
                }
            } else {
                onClick()
            }
        }
    }
    
    // Sound on gaining focus only. This button has no onFocused hook.
    LaunchedEffect(isFocused) {
        if (isFocused) FocusSoundManager.playNavigationSound()
    }
    
    // 8% zoom on focus, on a slightly stiffer spring than the category cards use.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.08f else 1f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
        label = "action_btn_scale"
    )
    // Red while denied, gold otherwise. Used for the icon, the label and the background wash.
    val currentLockColor = if (isAccessDenied) Color(0xFFFF3333) else GoldBorderColor

    // The layer reads scale and shake offset, so both animations move the card without recomposing
    // it. zIndex 10 lets the zoom overlap the neighbouring buttons.
    Card(
        modifier = Modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                translationX = shakeOffset.value
            }
            .zIndex(if (isFocused) 10f else 1f)
            .tvClickable(interactionSource, onClick = handleBtnClick),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isAccessDenied) Color(0xFF3E1010) else if (isFocused) Color(0xFF282010) else Color(0xFF0F0F14)
        ),
        border = BorderStroke(
            width = if (isFocused) 2.dp else 1.dp, 
            color = if (isAccessDenied) Color(0xFFFF3333) else if (isFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.5f)
        )
    ) {
        // Diagonal wash from 20% of the lock colour to transparent.
        Box(
            modifier = Modifier
                .background(Brush.linearGradient(listOf(currentLockColor.copy(alpha = 0.2f), Color.Transparent)))
        ) {
            // Smaller padding and sizes in portrait.
            Row(
                verticalAlignment = Alignment.CenterVertically, 
                modifier = Modifier
                    .padding(
                        horizontal = if (isPortrait) 8.dp else 24.dp, 
                        vertical = if (isPortrait) 8.dp else 12.dp
                    )
            ) {
                Icon(icon, contentDescription = title, tint = currentLockColor, modifier = Modifier.size(if (isPortrait) 14.dp else 24.dp))
                Spacer(modifier = Modifier.width(if (isPortrait) 4.dp else 8.dp))
                Text(title, color = currentLockColor, fontSize = if (isPortrait) 9.sp else 14.sp, fontWeight = FontWeight.Bold)
                
                // The pulse runs for every button. With isLocked false its target is 1, so the
                // scale stays at 1.
                val infiniteTransition = rememberInfiniteTransition(label = "lock_pulse")
                val pulseScale by infiniteTransition.animateFloat(
                    initialValue = 1f,
                    targetValue = if (isLocked) 1.2f else 1f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(600),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "pulse"
                )

                // Padlock only when locked: gray and still in portrait, gold in landscape, pulsing
                // from 1 to 1.2 over 600 ms and back.
                if (isLocked) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(
                        Icons.Default.Lock, 
                        contentDescription = "Xóa khóa", 
                        tint = (if (isPortrait) Color.Gray else Color(0xFFFFD700)), // Xám đen (Gray) viền dọc, Vàng ngang
                        modifier = Modifier
                            .size(if (isPortrait) 12.dp else 20.dp)
                            .scale(if (isPortrait) 1f else pulseScale)
                    )
                }
            }
        }
    }
}

// Body of the home screen inside its BoxWithConstraints: the background, the header
// with the logo, title and top pills, the category cards and the bottom action bar.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun BoxWithConstraintsScope.homeScreenContent(
    isPortrait: Boolean,
    appConfig: State<AppConfig>,
    viewModel: MainViewModel,
    showManualUpdateDialog: MutableState<Boolean>,
    onNavigate: ((String) -> Unit)?,
    isKidsModeEnabled: State<Boolean>,
    kidsModePin: State<String>,
    showKidsVerifyForConfig: MutableState<Boolean>,
    showKidsSettingsDialog: MutableState<Boolean>,
    hasUnreadNotification: State<Boolean>,
    formattedExpDate: State<String>,
    showSubscriptionDialog: MutableState<Boolean>,
    currentTime: MutableState<String>,
    currentDate: MutableState<String>,
    lang: State<String>,
    allowedKidsSections: State<Set<String>>,
    showLogoutConfirmDialog: MutableState<Boolean>,
    categoryItems: List<TallCategoryData>,
    categoryFocusRequesters: Map<String, FocusRequester>,
    liveFocusRequester: FocusRequester,
    showLanguageDialog: MutableState<Boolean>
) {
val screenWidth = maxWidth
            val screenHeight = maxHeight
            
// Portrait uses fixed header and bar heights. Landscape scales both with the height inside their
// clamps.
val headerHeight = if (isPortrait) 60.dp else (screenHeight * 0.12f).coerceIn(48.dp, 68.dp)

val bottomBarHeight = if (isPortrait) 68.dp else (screenHeight * 0.16f).coerceIn(58.dp, 78.dp)
// Portrait example: 800 dp tall gives 0.22 × 800 = 176 dp, inside 160..210.
val tallCardHeight = if (isPortrait) {
                (screenHeight * 0.22f).coerceIn(160.dp, 210.dp)
            } else {
                (screenHeight * 0.58f).coerceIn(240.dp, 360.dp)
            }
// Portrait width: with 400 dp of width, (400 − 44) / 2 = 178 dp, inside 130..200. In landscape the
// width follows the card height instead.
val tallCardWidth = if (isPortrait) {
                ((screenWidth - 44.dp) / 2).coerceIn(130.dp, 200.dp)
            } else {
                (tallCardHeight * 0.55f).coerceIn(135.dp, 195.dp)
            }

            // Background image: configured URL, or the bundled default
val homeBgModel: Any = if (appConfig.value.backgroundUrl.isNotBlank()) appConfig.value.backgroundUrl else R.drawable.bg_home
            // Coil takes either the configured URL string or the bundled drawable id as its model,
            // cropped to fill the screen.
            AsyncImage(
                model = homeBgModel,
                contentDescription = "Fond d'écran",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            
            // Dark Overlay for text contrast
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0.40f),
                                Color.Black.copy(alpha = 0.65f),
                                Color.Black.copy(alpha = 0.85f)
                            )
                        )
                    )
            )

// Outer margins: 12 dp across and 8 dp down in portrait, 20 and 12 dp in landscape.
val contentPadding = if (isPortrait) 12.dp else 20.dp
val contentVPadding = if (isPortrait) 8.dp else 12.dp
            
            // SpaceBetween stacks three bands: the header, the weighted card area and the bottom
            // bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = contentPadding, vertical = contentVPadding),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // --- 1. TOP HEADER (App Info & Controls) ---
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(headerHeight),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // LEFT: Dynamic App Logo & Titles Header
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(horizontal = 2.dp, vertical = 2.dp)
                    ) {
                        // Falls back to the general logo when no app logo is configured
val logo = if (appConfig.value.appLogoUrl.isNotBlank()) appConfig.value.appLogoUrl else appConfig.value.logoUrl
                        // Framed logo square, 36 dp in portrait and 44 dp in landscape.
                        Box(
                            modifier = Modifier
                                .size(if (isPortrait) 36.dp else 44.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color(0xFF1E1428))
                                .border(1.5.dp, GoldBorderColor, RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            // When both configured logos are blank, a live TV icon is drawn in the
                            // square instead.
                            if (logo.isNotBlank()) {
                                AsyncImage(
                                    model = logo,
                                    contentDescription = "Logo",
                                    modifier = Modifier.fillMaxSize().padding(4.dp),
                                    contentScale = ContentScale.Fit
                                )
                            } else {
                                Icon(Icons.Default.LiveTv, "Logo", modifier = Modifier.size(if (isPortrait) 20.dp else 24.dp), tint = GoldPrimary)
                            }
                        }
                        
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Configured title, or a built-in name when it is blank.
                            Text(
                                text = appConfig.value.appTitle.ifBlank { "VIU PRINEAM 4K" },
                                color = Color.White,
                                fontSize = if (isPortrait) 15.sp else 18.sp,
                                fontWeight = FontWeight.ExtraBold,
                                letterSpacing = 1.sp
                            )
                            // Same rule for the subtitle.
                            Text(
                                text = appConfig.value.appSubtitle.ifBlank { "ULTRA HD IPTV" },
                                color = GoldPrimary,
                                fontSize = if (isPortrait) 9.sp else 10.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 0.8.sp
                            )
                        }
                    }

                    // RIGHT: Top action pills
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Pill 0: Sleep timer trigger
                        val interactionSourceSleep = remember { MutableInteractionSource() }
// Focus of the sleep pill. It drives the pill's scale, colours and zIndex.
val isSleepFocused by interactionSourceSleep.collectIsFocusedAsState()
                        // 15% zoom on focus.
                        val sleepScale by animateFloatAsState(
                            targetValue = if (isSleepFocused) 1.15f else 1.0f,
                            animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
                            label = "sleep_trigger_scale"
                        )
                        // Scale and zIndex sit on this wrapper Box, so the whole pill grows above
                        // its neighbours.
                        Box(
                            modifier = Modifier
                                .graphicsLayer {
                                    scaleX = sleepScale
                                    scaleY = sleepScale
                                }
                                .zIndex(if (isSleepFocused) 15f else 2f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The tap opens sleep mode (navigateToSleepMode). It shares
                            // interactionSourceSleep with the focus state that drives the scale,
                            // colours and zIndex above.
                            Card(
                                modifier = Modifier.tvClickable(interactionSourceSleep) {
                                    navigateToSleepMode(onNavigate, viewModel)
                                },
                                shape = RoundedCornerShape(50),
                                colors = CardDefaults.cardColors(containerColor = if (isSleepFocused) Color(0xFF1E283D) else DarkSurfaceColor.copy(alpha = 0.85f)),
                                border = BorderStroke(if (isSleepFocused) 2.5.dp else 1.dp, if (isSleepFocused) Color(0xFFFFD700) else GoldBorderColor.copy(alpha = 0.45f))
                            ) {
                                Icon(
                                    Icons.Default.Bedtime,
                                    null,
                                    tint = if (isSleepFocused) Color.White else GoldPrimary,
                                    modifier = Modifier.padding(6.dp).size(if (isPortrait) 16.dp else 18.dp)
                                )
                            }
                        }

                        // Pill 1: Kids Settings
val interactionSourceKids = remember { MutableInteractionSource() }
val isKidsFocused by interactionSourceKids.collectIsFocusedAsState()
                        val kidsScale by animateFloatAsState(
                            targetValue = if (isKidsFocused) 1.15f else 1.0f,
                            animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
                            label = "kids_trigger_scale"
                        )
                        Box(
                            modifier = Modifier
                                .graphicsLayer {
                                    scaleX = kidsScale
                                    scaleY = kidsScale
                                }
                                .zIndex(if (isKidsFocused) 15f else 2f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Card(
                                modifier = Modifier.tvClickable(interactionSourceKids) {
                                    // Verification comes first when kids mode is on or any PIN
                                    // exists, even one of spaces. Only with kids mode off and an
                                    // empty PIN do the settings open directly.
                                    if (isKidsModeEnabled.value || kidsModePin.value.isNotEmpty()) {
                                        showKidsVerifyForConfig.value = true
                                    } else {
                                        showKidsSettingsDialog.value = true
                                    }
                                },
                                shape = RoundedCornerShape(50),
                                colors = CardDefaults.cardColors(containerColor = if (isKidsFocused) Color(0xFF382A12) else DarkSurfaceColor.copy(alpha = 0.85f)),
                                border = BorderStroke(if (isKidsFocused) 2.5.dp else 1.dp, if (isKidsFocused) Color(0xFFFFD700) else GoldBorderColor.copy(alpha = 0.45f))
                            ) {
                                // White icon while kids mode is on, gold otherwise. Focus changes
                                // only the card.
                                Icon(
                                    Icons.Default.ChildCare,
                                    "Kids Mode",
                                    tint = if (isKidsModeEnabled.value) Color.White else GoldPrimary,
                                    modifier = Modifier.padding(6.dp).size(if (isPortrait) 16.dp else 18.dp)
                                )
                            }
                        }

                        // Pill 2: Notifications
                        val interactionSourceNotif = remember { MutableInteractionSource() }
val isNotifFocused by interactionSourceNotif.collectIsFocusedAsState()
                        val notifFocusScale = if (isNotifFocused) 1.15f else 1.0f
                        val notifScale by animateFloatAsState(
                            targetValue = notifFocusScale,
                            animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
                            label = "notif_scale"
                        )
                        Box(
                            modifier = Modifier
                                .graphicsLayer {
                                    scaleX = notifScale
                                    scaleY = notifScale
                                }
                                .zIndex(if (isNotifFocused) 15f else 2f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Card(
                                modifier = Modifier.tvClickable(interactionSourceNotif) {
                                    // Marks notifications seen, then opens the notification
                                    // screen.
                                    onNotificationClick(viewModel, onNavigate)
                                },
                                shape = RoundedCornerShape(50),
                                colors = CardDefaults.cardColors(containerColor = if (isNotifFocused) Color(0xFF382A12) else DarkSurfaceColor.copy(alpha = 0.85f)),
                                border = BorderStroke(if (isNotifFocused) 2.5.dp else 1.dp, if (isNotifFocused) Color(0xFFFFD700) else GoldBorderColor.copy(alpha = 0.45f))
                            ) {
                                Icon(
                                    Icons.Default.Notifications,
                                    null,
                                    tint = if (isNotifFocused) Color.White else GoldPrimary,
                                    modifier = Modifier.padding(6.dp).size(if (isPortrait) 16.dp else 18.dp)
                                )
                            }

                            // Small red counter if unread notifications exist
                            if (hasUnreadNotification.value) {
                                // Red dot at the pill's top-right corner, 5 dp out each way. It
                                // always shows "1", because only a has-unread flag is known here.
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .offset(x = 5.dp, y = (-5).dp)
                                        .size(if (isPortrait) 16.dp else 18.dp)
                                        .background(Color(0xFFE50914), CircleShape)
                                        .border(1.5.dp, Color.White, CircleShape),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        "1",
                                        color = Color.White,
                                        fontSize = if (isPortrait) 10.sp else 11.sp,
                                        fontWeight = FontWeight.Black,
                                        textAlign = TextAlign.Center,
                                        lineHeight = if (isPortrait) 10.sp else 11.sp
                                    )
                                }
                            }
                        }

                        // Pill 3: Exp Row (Interactive to open Subscription Dialog)
val interactionSourceExp = remember { MutableInteractionSource() }
val isExpFocused by interactionSourceExp.collectIsFocusedAsState()
                        val expFocusScale = if (isExpFocused) 1.08f else 1.0f
                        val expScale by animateFloatAsState(
                            targetValue = expFocusScale,
                            animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
                            label = "exp_pill_scale"
                        )

                        // A blank expiry shows a fixed fallback date text.
                        val expText = if (formattedExpDate.value.isNotBlank()) "EXP: ${formattedExpDate.value}" else "EXP: 27/07/2027"
                        // Layer scale and zIndex are on the card itself. A tap opens the
                        // subscription dialog.
                        Card(
                            modifier = Modifier
                                .graphicsLayer {
                                    scaleX = expScale
                                    scaleY = expScale
                                }
                                .zIndex(if (isExpFocused) 10f else 1f)
                                .tvClickable(interactionSourceExp) { showSubscriptionDialog.value = true },
                            shape = RoundedCornerShape(50),
                            colors = CardDefaults.cardColors(containerColor = if (isExpFocused) Color(0xFF282010) else DarkSurfaceColor.copy(alpha = 0.85f)),
                            border = BorderStroke(if (isExpFocused) 2.dp else 1.dp, if (isExpFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.45f))
                        ) {
                            Text(
                                text = expText,
                                color = Color.White,
                                fontSize = if (isPortrait) 10.sp else 11.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
                            )
                        }

                        // Pill 4: Time Pill
                        Card(
                            shape = RoundedCornerShape(50),
                            colors = CardDefaults.cardColors(containerColor = DarkSurfaceColor.copy(alpha = 0.85f)),
                            border = BorderStroke(1.dp, GoldBorderColor.copy(alpha = 0.45f))
                        ) {
                            // Time over date. This card has no click handler, so it takes no focus
                            // and the D-pad passes over it.
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
                            ) {
                                Text(
                                    text = currentTime.value,
                                    color = Color.White,
                                    fontSize = if (isPortrait) 10.sp else 11.sp,
                                    fontWeight = FontWeight.Black
                                )
                                Text(
                                    text = currentDate.value,
                                    color = GoldPrimary,
                                    fontSize = if (isPortrait) 8.sp else 9.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }

                        // Pill 5: Manual List Update Refresher
                        val isUpdatingManual by viewModel.isManualUpdating.collectAsState()
val interactionSourceUpdate = remember { MutableInteractionSource() }
val isUpdateFocused by interactionSourceUpdate.collectIsFocusedAsState()
                        val updateFocusScale = if (isUpdateFocused) 1.08f else 1.0f
                        val updateScale by animateFloatAsState(
                            targetValue = updateFocusScale,
                            animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
                            label = "refresh_scale"
                        )

                        Card(
                            modifier = Modifier
                                .graphicsLayer {
                                    scaleX = updateScale
                                    scaleY = updateScale
                                }
                                .zIndex(if (isUpdateFocused) 10f else 1f)
                                .tvClickable(interactionSourceUpdate) {
                                    // Opens the dialog without resetting the view model state.
                                    // openManualUpdateDialog, further down, also resets.
                                    showManualUpdateDialog.value = true
                                },
                            shape = RoundedCornerShape(50),
                            colors = CardDefaults.cardColors(containerColor = if (isUpdateFocused) Color(0xFF282010) else DarkSurfaceColor.copy(alpha = 0.85f)),
                            border = BorderStroke(if (isUpdateFocused) 2.dp else 1.dp, if (isUpdateFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.45f))
                        ) {
                            // Gold label while a manual update runs. Only Arabic has its own word;
                            // English and French share "Update".
                            Text(
                                text = if (lang.value == "ar") "تحديث" else "Update",
                                color = if (isUpdatingManual) GoldPrimary else Color.White,
                                fontSize = if (isPortrait) 10.sp else 11.sp,
                                fontWeight = FontWeight.Black,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
                            )
                        }

                        // Pill 6: Logout (Déconnexion), shakes instead when locked by kids mode
                        val isLogoutLocked = isKidsModeEnabled.value && !allowedKidsSections.value.contains("LOGOUT")
                        val interactionSourceLogout = remember { MutableInteractionSource() }
val isLogoutFocused by interactionSourceLogout.collectIsFocusedAsState()
                        val logoutScope = rememberCoroutineScope()
                        val logoutShake = remember { Animatable(0f) }
                        val isLogoutDeniedState = remember { mutableStateOf(false) }
                        val isLogoutDenied by isLogoutDeniedState
                        val logoutLabel = when (lang.value) {
                            "ar" -> "تسجيل الخروج"
                            "en" -> "Log out"
                            else -> "Déconnexion"
                        }
                        // Text colour precedence: denied red, then focused white, then locked
                        // bright gold, then the normal gold.
                        val logoutContentColor = if (isLogoutDenied) {
                            Color(0xFFFF3333)
                        } else if (isLogoutFocused) {
                            Color.White
                        } else if (isLogoutLocked) {
                            GoldBorderColor
                        } else {
                            GoldPrimary
                        }
                        // Border: red while denied. Unfocused, full gold when locked and half gold
                        // when not. Focused, red.
                        val logoutBorderColor = if (isLogoutDenied) {
                            Color(0xFFFF3333)
                        } else if (!isLogoutFocused) {
                            if (isLogoutLocked) GoldBorderColor else GoldBorderColor.copy(alpha = 0.5f)
                        } else {
                            Color(0xFFFF4444)
                        }
                        // translationX comes from the shake Animatable and is read in the layer,
                        // so the shake moves the pill without recomposition.
                        Card(
                            modifier = Modifier
                                .graphicsLayer {
                                    translationX = logoutShake.value
                                }
                                .tvClickable(interactionSourceLogout) {
                                    // When logout is locked, a tap only plays a shake and a red
                                    // flash, and the confirm dialog never opens. Each tap launches
                                    // a new coroutine. Animatable lets only one animateTo run at a
                                    // time, so a newer tap cancels the older sequence before that
                                    // sequence resets isLogoutDenied. Only the sequence that
                                    // finishes clears the flag (shakeLogoutDenied: the offset
                                    // swings 8, 6, 3 each way and always comes to rest at 0 unless
                                    // it is cancelled).
                                    onLogoutClick(isLogoutLocked, logoutScope, logoutShake, isLogoutDeniedState, showLogoutConfirmDialog)
                                },
                            shape = RoundedCornerShape(50),
                            colors = CardDefaults.cardColors(
                                containerColor = Color(
                                    if (isLogoutDenied) 0xFF3E1010 else if (isLogoutFocused) 0xFF5A1515 else 0xFF1E1418
                                )
                            ),
                            border = BorderStroke(if (isLogoutFocused) 2.dp else 1.dp, logoutBorderColor)
                        ) {
                            Text(
                                text = logoutLabel,
                                color = logoutContentColor,
                                fontSize = if (isPortrait) 10.sp else 11.sp,
                                fontWeight = FontWeight.Black,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
                            )
                        }
                    }
                }

                // --- 2. MIDDLE CONTENT (CATEGORY CARDS) ---
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // Portrait: two fixed columns, with card sizes from the computed width and
                    // height.
                    if (isPortrait) {
                        // focusRestorer sends focus back to the child that last had it when focus
                        // re-enters the grid. liveFocusRequester is the fallback when nothing
                        // can be restored.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2),
                            modifier = Modifier
                                .fillMaxSize()
                                .focusRestorer { identityFocusRequester(liveFocusRequester) },
                            contentPadding = PaddingValues(vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Dp values are passed as Float and turned back into dp inside, so
                            // 178.dp goes in as 178f and comes back as 178.dp.
                            categoryGridItems(
                                categoryItems, categoryFocusRequesters, tallCardWidth.value, tallCardHeight.value, viewModel,
                                onNavigate, appConfig, isKidsModeEnabled, allowedKidsSections, lang
                            )
                        }
                    } else {
                        // Landscape: one horizontal row of tall cards, centred vertically.
                        LazyRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRestorer { identityFocusRequesterRow(liveFocusRequester) },
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Same arguments as the grid call, in the same order.
                            categoryRowItems(
                                categoryItems, categoryFocusRequesters, tallCardWidth.value, tallCardHeight.value, viewModel,
                                onNavigate, appConfig, isKidsModeEnabled, allowedKidsSections, lang
                            )
                        }
                    }
                }

                // --- 3. BOTTOM MENUS ---
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(bottomBarHeight)
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A section is locked when kids mode is on and it is not in the allowed list
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(if (isPortrait) 10.dp else 20.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each button is locked when kids mode is on and its key is not in the
                        // allowed set. Adhan's lock key is ADHAN while its route is
                        // ADHAN_SETTINGS, so the settings must store ADHAN to unlock it. The other
                        // buttons use the same string for key and route.
                        BottomActionButton(
                            if (lang.value == "ar") "الأذان" else "Adhan",
                            Icons.Default.Mosque,
                            isPortrait,
                            isKidsModeEnabled.value && !allowedKidsSections.value.contains("ADHAN")
                        ) { navigateToAdhanSettings(onNavigate, viewModel) }
                        BottomActionButton(
                            if (lang.value == "ar") "المباريات" else if (lang.value == "en") "Matches" else "Matchs",
                            Icons.Default.SportsSoccer,
                            isPortrait,
                            isKidsModeEnabled.value && !allowedKidsSections.value.contains("MATCHES")
                        ) { navigateToMatches(onNavigate, viewModel) }
                        BottomActionButton(
                            if (lang.value == "ar") "يوتيوب" else "YouTube",
                            Icons.Default.SmartDisplay,
                            isPortrait,
                            isKidsModeEnabled.value && !allowedKidsSections.value.contains("YOUTUBE")
                        ) { navigateToYoutube(onNavigate, viewModel) }
                        BottomActionButton(
                            if (lang.value == "ar") "نتفليكس" else "Netflix",
                            Icons.Default.MovieFilter,
                            isPortrait,
                            isKidsModeEnabled.value && !allowedKidsSections.value.contains("NETFLIX")
                        ) { navigateToNetflix(onNavigate, viewModel) }
                        BottomActionButton(
                            if (lang.value == "ar") "شاهد VIP" else "Shahid VIP",
                            Icons.Default.Subscriptions,
                            isPortrait,
                            isKidsModeEnabled.value && !allowedKidsSections.value.contains("SHAHID_VIP")
                        ) { navigateToShahidVip(onNavigate, viewModel) }
                        // The language button opens the language dialog instead of navigating. It
                        // too can be locked in kids mode, under the key LANGUAGE.
                        BottomActionButton(
                            if (lang.value == "ar") "اللغة" else if (lang.value == "en") "Language" else "Langue",
                            Icons.Default.Translate,
                            isPortrait,
                            isKidsModeEnabled.value && !allowedKidsSections.value.contains("LANGUAGE")
                        ) { showLanguageDialog.value = true }
                    }
                }
            }
}

// HomeScreen top-level functions for the sleep-mode, kids-mode and notification entries:
// their focus and scale readers, graphics layer updaters, click handlers and card contents.
// Members used here but declared elsewhere in this file:
// fun readIsKidsModeEnabled(state: State<Boolean>): Boolean
// private fun readKidsModePin(state: State<String>): String
// private fun setShowKidsSettingsDialog(state: MutableState<Boolean>, value: Boolean)
// private fun setShowKidsVerifyForConfig(state: MutableState<Boolean>, value: Boolean)
private fun isSleepTriggerFocused(isSleepTriggerFocusedState: State<Boolean>): Boolean =
    isSleepTriggerFocusedState.value

private fun sleepTriggerScale(sleepTriggerScaleState: State<Float>): Float =
    sleepTriggerScaleState.value

/**
 * Both axes take one State read inside the layer block.
 */
internal fun GraphicsLayerScope.applySleepTriggerScale(sleepTriggerScaleState: State<Float>): Unit {
    scaleX = sleepTriggerScale(sleepTriggerScaleState)
    scaleY = sleepTriggerScale(sleepTriggerScaleState)
}

/**
 * The callback gets "SLEEP_MODE". Without one, the view model navigates to Screen.SLEEP_MODE.
 */
internal fun navigateToSleepMode(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel): Unit {
    if (onNavigate != null) {
        onNavigate("SLEEP_MODE")
    } else {
        viewModel.navigateTo(Screen.SLEEP_MODE)
    }
}

/**
 * Bedtime icon for the sleep entry: bright gold while focused, goldPrimary otherwise. Padding and
 * size shrink in portrait.
 */
@Composable
internal fun ColumnScope.SleepModeContent(isPortrait: Boolean, isSleepTriggerFocusedState: State<Boolean>): Unit {
    Box(
                                        modifier = Modifier
                                            .padding(
                                                horizontal = if (isPortrait) 9.dp else 11.dp,
                                                vertical = if (isPortrait) 5.dp else 7.dp
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            Icons.Default.Bedtime,
                                            contentDescription = "وضع الاسترخاء والنوم",
                                            modifier = Modifier.size(if (isPortrait) 15.dp else 18.dp),
                                            tint = if (isSleepTriggerFocused(isSleepTriggerFocusedState)) Color(0xFFFFD700) else goldPrimary
                                        )
                                    }
}

private fun isKidsTriggerFocused(isKidsTriggerFocusedState: State<Boolean>): Boolean =
    isKidsTriggerFocusedState.value

private fun kidsTriggerScale(kidsTriggerScaleState: State<Float>): Float =
    kidsTriggerScaleState.value

internal fun GraphicsLayerScope.applyKidsTriggerScale(kidsTriggerScaleState: State<Float>): Unit {
    scaleX = kidsTriggerScale(kidsTriggerScaleState)
    scaleY = kidsTriggerScale(kidsTriggerScaleState)
}

// With kids mode on and a PIN set, the PIN must be verified before the settings open.
internal fun onKidsModeClick(
    isKidsModeEnabledState: State<Boolean>,
    kidsModePinState: State<String>,
    showKidsVerifyForConfigState: MutableState<Boolean>,
    showKidsSettingsDialogState: MutableState<Boolean>
): Unit {
    // Both conditions are needed: kids mode on and a PIN that is not blank; a PIN of spaces counts
    // as blank. Example: with kids mode off and the PIN "1234", the settings open directly. The
    // header pill in homeScreenContent asks for the PIN in that case.
    if (readIsKidsModeEnabled(isKidsModeEnabledState) && readKidsModePin(kidsModePinState).isNotBlank()) {
                                                            setShowKidsVerifyForConfig(showKidsVerifyForConfigState, true)
                                                        } else {
                                                            setShowKidsSettingsDialog(showKidsSettingsDialogState, true)
                                                        }
}

/**
 * Kids icon tint by precedence: bright gold while focused, then goldPrimary while kids mode is on,
 * then white at 80%.
 */
@Composable
internal fun ColumnScope.KidsModeContent(
    isPortrait: Boolean,
    isKidsTriggerFocusedState: State<Boolean>,
    isKidsModeEnabledState: State<Boolean>
): Unit {
    Box(
                                        modifier = Modifier
                                            .padding(
                                                horizontal = if (isPortrait) 9.dp else 11.dp,
                                                vertical = if (isPortrait) 5.dp else 7.dp
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            Icons.Default.ChildCare,
                                            contentDescription = "Kids Mode",
                                            modifier = Modifier.size(if (isPortrait) 15.dp else 18.dp),
                                            tint = if (isKidsTriggerFocused(isKidsTriggerFocusedState)) Color(0xFFFFD700) else if (readIsKidsModeEnabled(isKidsModeEnabledState)) goldPrimary else Color.White.copy(
                                                alpha = 0.8f
                                            )
                                        )
                                    }
}

private fun isNotifFocused(isNotifFocusedState: State<Boolean>): Boolean =
    isNotifFocusedState.value

private fun notifScale(notifScaleState: State<Float>): Float =
    notifScaleState.value

internal fun GraphicsLayerScope.applyNotifScale(notifScaleState: State<Float>): Unit {
    scaleX = notifScale(notifScaleState)
    scaleY = notifScale(notifScaleState)
}

internal fun onNotificationClick(viewModel: MainViewModel, onNavigate: ((String) -> Unit)?): Unit {
    // Seen is marked before navigation, so it is recorded whether the callback or the view model
    // handles the route.
    viewModel.markNotificationAsSeen()
                                                        if (onNavigate != null) {
                                                            onNavigate("NOTIFICATION")
                                                        } else {
                                                            viewModel.navigateTo(Screen.NOTIFICATION)
                                                        }
}

/**
 * Clock row for header bars: schedule icon, time, and, in landscape only, the date.
 */
@Composable
fun ColumnScope.ClockRow(
    isPortrait: Boolean,
    currentTime: MutableState<String>,
    currentDate: MutableState<String>
) {
    Row(
        modifier = Modifier.padding(horizontal = if (isPortrait) 8.dp else 12.dp, vertical = if (isPortrait) 4.dp else 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Schedule,
            contentDescription = "Horloge",
            modifier = Modifier.size(if (isPortrait) 12.dp else 15.dp),
            tint = goldPrimary
        )
        // Fallback text until the clock loop has filled the time.
        Text(
            text = currentTime.value.ifBlank { "12:00" },
            color = Color.White,
            fontSize = if (isPortrait) 9.sp else 11.sp,
            fontWeight = FontWeight.Bold
        )
        if (!isPortrait) {
            // Landscape only. A blank date shows a fixed sample text.
            Text(
                text = currentDate.value.ifBlank { "sam., 15 août" },
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 10.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}

/**
 * Both axes take one State read in the layer block.
 */
fun GraphicsLayerScope.applyRefreshScale(refreshScale: State<Float>) {
    scaleX = refreshScale.value
    scaleY = refreshScale.value
}

/**
 * Opens the manual update dialog and resets the view model's manual update state in the same call.
 */
fun openManualUpdateDialog(viewModel: MainViewModel, showManualUpdateDialog: MutableState<Boolean>) {
    showManualUpdateDialog.value = true
    viewModel.resetManualUpdateState()
}

/**
 * Refresh entry. The icon spins once per second while an update runs, and focus turns icon and
 * text bright gold.
 */
@Composable
fun ColumnScope.RefreshButton(
    isPortrait: Boolean,
    isManualUpdating: Boolean,
    isRefreshFocused: Boolean,
    lang: String
) {
    Row(
        modifier = Modifier
            .padding(horizontal = if (isPortrait) 8.dp else 12.dp, vertical = if (isPortrait) 4.dp else 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The infinite transition exists only in this branch, so the spin stops and its state is
        // dropped when updating ends.
        if (isManualUpdating) {
            val infiniteTransition = androidx.compose.animation.core.rememberInfiniteTransition(label = "btn_refresh_rot")
            val rot by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                    animation = tween(1000, easing = androidx.compose.animation.core.LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "refresh_spin"
            )
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Refresh",
                modifier = Modifier.size(if (isPortrait) 12.dp else 15.dp).rotate(rot),
                tint = if (isRefreshFocused) GoldBorderColor else goldPrimary
            )
        } else {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Refresh",
                modifier = Modifier.size(if (isPortrait) 12.dp else 15.dp),
                tint = if (isRefreshFocused) GoldBorderColor else goldPrimary
            )
        }
        
        // Label per language; codes other than ar and en get French.
        Text(
            text = when (lang) {
                "ar" -> "تحديث"
                "en" -> "Refresh"
                else -> "Mise à jour"
            },
            color = if (isRefreshFocused) GoldBorderColor else goldPrimary,
            fontSize = if (isPortrait) 9.sp else 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Shake offset applied as horizontal translation, read inside the layer block.
 */
fun GraphicsLayerScope.applyLogoutShake(logoutShake: Animatable<Float, AnimationVector1D>) {
    translationX = logoutShake.value
}

/**
 * Locked: the shake runs in the caller's scope and the dialog stays closed. Unlocked: only the
 * confirmation flag is set, and the logout itself waits for the dialog's confirm button.
 */
internal fun onLogoutClick(isLogoutLocked: Boolean, logoutCorScope: CoroutineScope, logoutShake: Animatable<Float, AnimationVector1D>, isLogoutDenied: MutableState<Boolean>, showLogoutConfirmDialog: MutableState<Boolean>) {
    if (isLogoutLocked) {
        // shakeLogoutDenied drives both the offset and the denied flag.
        logoutCorScope.launch { shakeLogoutDenied(logoutShake, isLogoutDenied) }
    } else {
        showLogoutConfirmDialog.value = true
    }
}

/**
 * Logout label with a lock icon when locked and an exit icon otherwise, both in the given colour.
 */
@Composable
private fun ColumnScope.LogoutCardContent(isPortrait: Boolean, isLogoutLocked: Boolean, logoutLabel: String, currentLogoutColor: Color) {
    val logoutIcon = if (isLogoutLocked) Icons.Default.Lock else Icons.AutoMirrored.Filled.ExitToApp
    androidx.compose.foundation.layout.Row(
        modifier = Modifier.padding(
            horizontal = if (isPortrait) 8.dp else 12.dp,
            vertical = if (isPortrait) 4.dp else 6.dp
        ),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = logoutIcon,
            contentDescription = logoutLabel,
            modifier = Modifier.size(if (isPortrait) 14.dp else 16.dp),
            tint = currentLogoutColor
        )
        Text(
            text = logoutLabel,
            color = currentLogoutColor,
            fontSize = if (isPortrait) 9.sp else 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Returns its argument unchanged. focusRestorer uses it as the requester to focus when no earlier
 * child can be restored.
 */
internal fun identityFocusRequester(liveFocusRequester: FocusRequester): FocusRequester = liveFocusRequester

/**
 * Adds one card per category to the portrait grid, keyed by title. A card is locked, shown but
 * shaking on tap, when kids mode is on and its title is not in the allowed set. Its requester
 * comes from the map by title, and a title with no entry gets no requester.
 */
fun LazyGridScope.categoryGridItems(
    categoryItems: List<TallCategoryData>,
    categoryFocusRequesters: Map<String, FocusRequester>,
    tallCardWidth: Float,
    tallCardHeight: Float,
    viewModel: MainViewModel,
    onNavigate: ((String) -> Unit)?,
    appConfig: State<AppConfig?>,
    isKidsModeEnabled: State<Boolean>,
    allowedKidsSections: State<Set<String>>,
    lang: State<String>
) {
    // Keys come from category titles, so titles must be unique within the list; Compose throws on
    // duplicate keys in one lazy layout. Stable keys also keep each card's state and focus tied to
    // its category when the list reorders.
    items(
        count = categoryItems.size,
        key = { index -> categoryItems[index].title }
    ) { index ->
        val cat = categoryItems[index]
        // The requester goes in through modifier, which TallCategoryCard places at the head of its
        // own chain, before its click and focus handling.
        TallCategoryCard(
            data = cat,
            currentLang = lang.value,
            width = tallCardWidth.dp,
            height = tallCardHeight.dp,
            isLocked = isKidsModeEnabled.value && cat.title !in allowedKidsSections.value,
            modifier = Modifier
                .then(categoryFocusRequesters[cat.title]?.let { Modifier.focusRequester(it) } ?: Modifier),
            onFocused = FocusCategoryOnly(viewModel, cat),
            onClick = FocusAndNavigateCategory(viewModel, cat, onNavigate)
        )
    }
}

/**
 * Row counterpart of identityFocusRequester; it also returns its argument.
 */
internal fun identityFocusRequesterRow(liveFocusRequester: FocusRequester): FocusRequester = liveFocusRequester

/**
 * Row counterpart of categoryGridItems, with the same locking and requester rules.
 */
fun LazyListScope.categoryRowItems(
    categoryItems: List<TallCategoryData>,
    categoryFocusRequesters: Map<String, FocusRequester>,
    tallCardWidth: Float,
    tallCardHeight: Float,
    viewModel: MainViewModel,
    onNavigate: ((String) -> Unit)?,
    appConfig: State<AppConfig?>,
    isKidsModeEnabled: State<Boolean>,
    allowedKidsSections: State<Set<String>>,
    lang: State<String>
) {
    // Keys come from category titles, so titles must be unique within the list; Compose throws on
    // duplicate keys in one lazy layout.
    items(
        count = categoryItems.size,
        key = { index -> categoryItems[index].title }
    ) { index ->
        val cat = categoryItems[index]
        // Same card wiring as the grid, so a category behaves alike in both orientations.
        TallCategoryCard(
            data = cat,
            currentLang = lang.value,
            width = tallCardWidth.dp,
            height = tallCardHeight.dp,
            isLocked = isKidsModeEnabled.value && cat.title !in allowedKidsSections.value,
            modifier = Modifier
                .then(categoryFocusRequesters[cat.title]?.let { Modifier.focusRequester(it) } ?: Modifier),
            onFocused = FocusCategoryOnly(viewModel, cat),
            onClick = FocusAndNavigateCategory(viewModel, cat, onNavigate)
        )
    }
}

/**
 * Bottom bar routes. Each passes its route string to the callback when one is present, and
 * otherwise navigates the view model to the Screen of the same name.
 */
private fun navigateToAdhanSettings(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) { if (onNavigate != null) onNavigate("ADHAN_SETTINGS") else viewModel.navigateTo(Screen.ADHAN_SETTINGS) }

private fun navigateToMatches(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) { if (onNavigate != null) onNavigate("MATCHES") else viewModel.navigateTo(Screen.MATCHES) }

private fun navigateToYoutube(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) { if (onNavigate != null) onNavigate("YOUTUBE") else viewModel.navigateTo(Screen.YOUTUBE) }

private fun navigateToNetflix(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) { if (onNavigate != null) onNavigate("NETFLIX") else viewModel.navigateTo(Screen.NETFLIX) }

private fun navigateToShahidVip(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) { if (onNavigate != null) onNavigate("SHAHID_VIP") else viewModel.navigateTo(Screen.SHAHID_VIP) }

private fun openLanguageDialog(showLanguageDialog: MutableState<Boolean>) { showLanguageDialog.value = true }

/**
 * Stores the three kids mode settings, then closes the dialog.
 */
private fun saveKidsSettings(viewModel: MainViewModel, showKidsSettingsDialog: MutableState<Boolean>, enabled: Boolean, pin: String, allowedSections: Set<String>) { viewModel.saveKidsModeSettings(enabled, pin, allowedSections); showKidsSettingsDialog.value = false }

private fun closeKidsSettings(showKidsSettingsDialog: MutableState<Boolean>) { showKidsSettingsDialog.value = false }

/**
 * Closes verification and opens the settings in one step, the success path of the PIN check.
 */
private fun kidsVerifiedOpenSettings(showKidsVerifyForConfig: MutableState<Boolean>, showKidsSettingsDialog: MutableState<Boolean>) { showKidsVerifyForConfig.value = false; showKidsSettingsDialog.value = true }

private fun dismissKidsVerify(showKidsVerifyForConfig: MutableState<Boolean>) { showKidsVerifyForConfig.value = false }

/**
 * Both only clear the subscription flag.
 */
private fun closeSubscriptionDialog(showSubscriptionDialog: MutableState<Boolean>) { showSubscriptionDialog.value = false }

private fun closeSubscriptionDialogAgain(showSubscriptionDialog: MutableState<Boolean>) { showSubscriptionDialog.value = false }

/**
 * Card at 92% of the dialog width with a gold border, around SubscriptionDetails.
 */
@Composable
private fun SubscriptionDialogContent(closeFocusRequester: FocusRequester, lang: State<String>, savedUser: State<String?>, formattedExpDate: State<String>, showSubscriptionDialog: MutableState<Boolean>) {
    Card(
        modifier = Modifier
            .fillMaxWidth(0.92f)
            .padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF14141E)),
        border = BorderStroke(1.5.dp, GoldBorderColor)
    ) {
        SubscriptionDetails(closeFocusRequester, lang, savedUser, formattedExpDate, showSubscriptionDialog)
    }
}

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
    // Icon, title and divider, three label and value rows, then the focusable Close button.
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
        
        // A null user shows fixed French text instead; an empty string shows empty.
        SubscriptionDetailRow(accountLabel, savedUserState.value ?: "Compte Actif")
        // A blank expiry shows a fixed fallback date text.
        SubscriptionDetailRow(expLabel, formattedExpDateState.value.ifBlank { "27/07/2027" })
        // The status is fixed text, not read from any state.
        SubscriptionDetailRow(statusLabel, "Premium 4K")
        
        Spacer(modifier = Modifier.height(6.dp))
        
        // Bouton Fermer (TV Focusable)
        val closeInteractionSource = remember { MutableInteractionSource() }
        // Focus on Close drives the gold fill, the border and the black text.
        val isCloseFocused by closeInteractionSource.collectIsFocusedAsState()
        // Close carries the requester that HomeScreen focuses 100 ms after opening. A press clears
        // the dialog flag.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.55f)
                .height(44.dp)
                .focusRequester(closeFocusRequester)
                .focusable(interactionSource = closeInteractionSource)
                .tvClickable(
                    interactionSource = closeInteractionSource,
                    onClick = { showSubscriptionDialogState.value = false }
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
 * Both only clear the language flag.
 */
private fun hideLanguageDialog(showLanguageDialogState: MutableState<Boolean>) {
    showLanguageDialogState.value = false
}

private fun dismissLanguageDialogAgain(showLanguageDialogState: MutableState<Boolean>) {
    showLanguageDialogState.value = false
}

// ─── Language Dialog ──────────────────────────────────────────────────────────

// Content of one language entry card: highlighted when selected or focused.
@Composable
private fun ColumnScope.LanguageOption(name: String, isSelected: Boolean, isLangFocused: State<Boolean>) {
    // Name on the left, check mark on the right for the current language.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Gold and bold when selected or focused, white and medium otherwise.
        Text(
            text       = name,
            color      = if (isSelected || isLangFocused.value) goldPrimary else Color.White,
            fontSize   = 15.sp,
            fontWeight = if (isSelected || isLangFocused.value) FontWeight.Bold else FontWeight.Medium
        )
        if (isSelected) Icon(
            Icons.Default.Check, contentDescription = "Sélectionné",
            modifier = Modifier.size(20.dp), tint = goldPrimary
        )
    }
}

// Content of the cancel card of the language dialog.
@Composable
private fun ColumnScope.CancelOptionContent(btnCancel: String, isCancelFocused: State<Boolean>) {
    // Label centred in the whole card. It turns gold only while the card is focused.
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

// Text for key in lang from Locales, or "" when Locales has no such key (callers then show their own).
private fun getTrans(lang: String, key: String): String = Locales.string(key, lang).takeIf { it != key } ?: ""

/**
 * Logout confirmation built from Material buttons and Locales texts: a warning icon, title and
 * message, then Logout and Cancel side by side.
 */
@Composable
private fun LogoutConfirmCard(
    lang: String,
    cancelFocusRequester: FocusRequester,
    viewModel: MainViewModel,
    showLogoutConfirmDialog: MutableState<Boolean>
) {
    // Requester for the Logout button. Only Cancel's requester comes from the caller.
    val focusRequester = remember { FocusRequester() }
    var isLogoutFocused by remember { mutableStateOf(false) }
    var isCancelFocused by remember { mutableStateOf(false) }

    // Each text comes from Locales when it has the key for lang. getTrans returns "" on a miss,
    // and ifEmpty then supplies the French text.
    val title     = getTrans(lang, "logout_confirm_title").ifEmpty { "DÉCONNEXION" }
    val message   = getTrans(lang, "logout_confirm_message").ifEmpty { "Êtes-vous sûr de vouloir vous déconnecter ?" }
    val btnLogout = getTrans(lang, "logout_confirm_btn").ifEmpty { "SE DÉCONNECTER" }
    val btnCancel = getTrans(lang, "cancel").ifEmpty { "ANNULER" }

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

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Logout button: logs out, then closes. A white border marks focus, tracked
                // through onFocusChanged.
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

                // Cancel only closes. Its border thickens to 1.5 dp gold while focused.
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


// حوار تأكيد المغادرة
// Exit confirmation (No / Yes) of both home screens: No closes it, Yes closes the app (exitApp).
@Composable
private fun ExitConfirmDialog(lang: String, showExitConfirmDialogState: MutableState<Boolean>, nonFocusRequester: FocusRequester, ctx: Context) {
    // A local delegate over the caller's MutableState, so writes here close the caller's dialog.
    var showExitConfirmDialog by showExitConfirmDialogState
    // usePlatformDefaultWidth = false lets the card size itself from the full window: 80% of its
    // width and 40% of its height.
    Dialog(
        onDismissRequest = { showExitConfirmDialog = false },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E1E)),
            border = BorderStroke(1.dp, GoldPrimary.copy(alpha = 0.7f)),
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .fillMaxHeight(0.4f)
        ) {
            Column(
                modifier = Modifier
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ExitToApp,
                    contentDescription = "Quitter",
                    tint = GoldPrimary,
                    modifier = Modifier.size(44.dp)
                )
                Text(
                    text = when (lang) {
                        "ar" -> "الخروج من التطبيق"
                        "en" -> "Exit Application"
                        else -> "Quitter l'application"
                    },
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = when (lang) {
                        "ar" -> "هل تريد حقاً الخروج من التطبيق؟"
                        "en" -> "Do you really want to exit the application?"
                        else -> "Voulez-vous vraiment quitter l'application ?"
                    },
                    color = Color.LightGray,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each button has its own source, and the focus flags drive their fills and
                    // borders.
                    val nonInteraction = remember { MutableInteractionSource() }
                    val isNonFocused by nonInteraction.collectIsFocusedAsState()
                    val ouiInteraction = remember { MutableInteractionSource() }
                    val isOuiFocused by ouiInteraction.collectIsFocusedAsState()

                    val btnNon = when (lang) {
                        "ar" -> "لا"
                        "en" -> "No"
                        else -> "Non"
                    }
                    val btnOui = when (lang) {
                        "ar" -> "نعم"
                        "en" -> "Yes"
                        else -> "Oui"
                    }

                    // زر "لا"
                    Card(
                        shape = RoundedCornerShape(10.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(if (isNonFocused) 0xFF282836 else 0xFF1E1E28)
                        ),
                        border = BorderStroke(
                            width = if (isNonFocused) 2.5.dp else 1.dp,
                            color = if (isNonFocused) GoldBorderColor else Color.Gray.copy(alpha = 0.5f)
                        ),
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .focusRequester(nonFocusRequester)
                            .focusable(interactionSource = nonInteraction)
                            .tvClickable(nonInteraction) {
                                // No only closes the dialog.
                                showExitConfirmDialog = false
                            }
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(text = btnNon, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }

                    // زر "نعم"
                    Card(
                        shape = RoundedCornerShape(10.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(if (isOuiFocused) 0xFFE53935 else 0xFFC62828)
                        ),
                        border = BorderStroke(
                            width = if (isOuiFocused) 2.5.dp else 0.dp,
                            color = if (isOuiFocused) GoldBorderColor else Color.Transparent
                        ),
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .focusable(interactionSource = ouiInteraction)
                            .tvClickable(ouiInteraction) {
                                // exitApp finishes the task's activities and ends the process.
                                showExitConfirmDialog = false
                                // The flag is cleared before exitApp runs, and exitApp clears it
                                // once more.
                                exitApp(ctx, showExitConfirmDialogState)
                            }
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(text = btnOui, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

// Parts of the education home screen below, which this app never opens (its family, planning and
// AI-library entries lead to screens this app lacks, so they do nothing).
private val BgDark = DarkSurfaceColor
/**
 * Alias of GoldPrimary for the education screen's tinted card.
 */
private val GoldBg = GoldPrimary

// Its language, kept across recreation: "fr" until a language button sets another.
@Composable
private fun rememberLanguage(): MutableState<String> = rememberSaveable { mutableStateOf("fr") }

// Its header button: title over subtitle on the button's colour; focusRequester, when given, is
// attached to it, onLeft/onUp run on those D-pad keys, and the gold focus border fades in and out over
// the given durations (ms).
@Composable
private fun HeaderBtn(
    text: String,
    sub: String,
    color: Color,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    enabled: Boolean = true,
    onLeft: (() -> Any)? = null,
    onUp: (() -> Any)? = null,
    customFadeInDuration: Int = 250,
    customFadeOutDuration: Int = 250
) {
    // The button's focus source, shared with tvClickable.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Target 1 when focused, 0 otherwise. The tween length follows the current focus, so gaining
    // focus uses the fade-in duration and losing it the fade-out one; for example 270 ms in and
    // 425 ms out on the first language toggle.
    val borderAlpha by animateFloatAsState(
        targetValue = if (isFocused) 1f else 0f,
        animationSpec = tween(if (isFocused) customFadeInDuration else customFadeOutDuration),
        label = "header_btn_border"
    )
    Column(
        modifier = Modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) onLeft?.invoke()
                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) onUp?.invoke()
                // Returning false passes every key on to normal handling, so onLeft and onUp run
                // alongside the focus move and never block it. Their results are ignored.
                false
            }
            .clip(RoundedCornerShape(10.dp))
            .background(color)
            .border(2.dp, GoldPrimary.copy(alpha = borderAlpha), RoundedCornerShape(10.dp))
            .tvClickable(interactionSource, enabled = enabled, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title and subtitle are each kept to one line.
        Text(text, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Text(sub, color = Color.White.copy(alpha = 0.75f), fontSize = 10.sp, maxLines = 1)
    }
}

// Its section card: the border in the card's colour thickens while focused.
@Composable
private fun TvCard(modifier: Modifier, borderColor: Color, onClick: () -> Unit, content: @Composable () -> Unit) {
    // Border 3 dp when focused, 1 dp otherwise, always in the card's colour.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    Card(
        modifier = modifier.tvClickable(interactionSource, onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E1E)),
        border = BorderStroke(if (isFocused) 3.dp else 1.dp, borderColor)
    ) {
        content()
    }
}

/**
 * Education home screen: a header of destination buttons and language toggles, a tagline card,
 * three section cards and a footer. The language lives in rememberLanguage, local to this screen,
 * and every text follows it. Back always opens the exit confirmation.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun HomeScreen(
    hasVisited: Boolean,
    onEnterArabic: () -> Unit,
    onEnterEduNature: () -> Unit,
    onEnterEduPrimary: () -> Unit,
    onEnterEduCollege: () -> Unit,
    onEnterTelecoNouvelleCaledonie: () -> Unit,
    onEnterTelecoKonnectBank: () -> Unit,
    onEnterOnglet: () -> Unit
) {
    // Saveable, so the chosen language survives recreation of this screen.
    val langState = rememberLanguage()
    val lang by langState
    val ctx = LocalContext.current
    // Requester for the exit dialog's No button.
    val nonFocusRequester = remember { FocusRequester() }
    // The header buttons: their focus requesters (the header's exit rules point at them), titles
    // and subtitles.
    val btnArabic = remember { FocusRequester() }
    // Requesters for the header buttons. The left group's exit rule sends Up and Left to them.
    val btnNature = remember { FocusRequester() }
    val btnPrimary = remember { FocusRequester() }
    val btnCollege = remember { FocusRequester() }
    val btnTelecoKonnect = remember { FocusRequester() }
    val btnCaled = remember { FocusRequester() }
    val btnOnglet = remember { FocusRequester() }
    val btnLang = remember { FocusRequester() }
    // Title and subtitle pairs of the left group's buttons.
    val (btnTextArabic, btnSubArabic) = "العربية" to "Arabe"
    val (btnTextNature, btnSubNature) = "Nature" to "Éducation"
    val (btnTextPrimary, btnSubPrimary) = "Primaire" to "Éducation"
    val (btnTextCollege, btnSubCollege) = "Collège" to "Éducation"
    val (btnTextTeleco, btnSubTeleco) = "Konnect Bank" to "Télécom"
    val (btnTextCaled, btnSubCaled) = "Nouvelle-Calédonie" to "Télécom"
    val (btnTextOnglet, btnSubOnglet) = "Onglet" to "Tablettes"
    // Plain remember, so the exit dialog closes on recreation.
    val showExitConfirmDialogState = remember { mutableStateOf(false) }
    var showExitConfirmDialog by showExitConfirmDialogState
    
    val exitBtnText = when (lang) {
        "ar" -> "خروج"
        "en" -> "Exit"
        else -> "Quitter"
    }
    // Label of the second toggle: "EN / FR" in Arabic, "AR" for every other code.
    val langBtnText = when (lang) {
        "ar" -> "EN / FR"
        "en" -> "AR"
        else -> "AR"
    }

    // Back has no enabled condition here, so it always requests the exit dialog.
    BackHandler { showExitConfirmDialog = true }

    // Shared subtitle of the three toggles.
    val screenLabel = when (lang) {
        "ar" -> "شاشة رئيسية"
        "en" -> "Home Screen"
        else -> "Écran d'accueil"
    }

    

    // Dark full-screen column below the status bar: header row, weighted body, footer.
    Column(
        modifier = Modifier
            .background(BgDark)
            .fillMaxSize()
            .statusBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // علوية الشاشة: قائمة العناصر التعليمية
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // عناصر تعليمية — منطقة Focus cluster واحدة (Col B)
            val langMoved = lang == "ar" || lang == "en"
            // The left group is one focus group. Its exit rule redirects Up and Left by language;
            // Right and Down keep the default search.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .focusGroup()
                    .focusProperties {
                        // D-pad Up/Left عند الخروج من المجموعة يتجه حسب اللغة
                        exit = { requestedFocusDirection ->
                            when {
                                // Exit targets by language: in Arabic Up and Left go to btnNature,
                                // in English to btnArabic, in French or any other code to btnLang.
                                // For example, with "en", leaving the group by Left requests
                                // btnArabic.
                                lang == "ar" && requestedFocusDirection == FocusDirection.Up -> btnNature
                                lang == "ar" && requestedFocusDirection == FocusDirection.Left -> btnNature
                                lang == "en" && requestedFocusDirection == FocusDirection.Up -> btnArabic
                                lang == "en" && requestedFocusDirection == FocusDirection.Left -> btnArabic
                                requestedFocusDirection == FocusDirection.Up -> btnLang
                                requestedFocusDirection == FocusDirection.Left -> btnLang
                                else -> FocusRequester.Default
                            }
                        }
                    },
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Arabic entry. Its requester btnArabic is also given to the second toggle in the
                // right group.
                HeaderBtn(btnTextArabic, btnSubArabic, Color(0xFF3F51B5), onClick = onEnterArabic, focusRequester = btnArabic, enabled = true)
                HeaderBtn(btnTextNature, btnSubNature, Color(0xFF0277BD), onClick = onEnterEduNature, focusRequester = btnNature, enabled = true)
                HeaderBtn(btnTextPrimary, btnSubPrimary, Color(0xFF2E7D32), onClick = onEnterEduPrimary, focusRequester = btnPrimary, enabled = true)
                HeaderBtn(btnTextCollege, btnSubCollege, Color(0xFFC62828), onClick = onEnterEduCollege, focusRequester = btnCollege, enabled = true)
                HeaderBtn(btnTextTeleco, btnSubTeleco, GoldPrimary, onClick = onEnterTelecoKonnectBank, focusRequester = btnTelecoKonnect, enabled = true)
                HeaderBtn(btnTextCaled, btnSubCaled, Color(0xFF00838F), onClick = onEnterTelecoNouvelleCaledonie, focusRequester = btnCaled, enabled = true)
                HeaderBtn(btnTextOnglet, btnSubOnglet, Color(0xFFC62828), onClick = onEnterOnglet, focusRequester = btnOnglet, enabled = true)
                // Disabled entry with no requester and an empty action.
                HeaderBtn("👨‍👩‍👧", "Groupe Familial", Color(0xFFE91E63), onClick = {}, enabled = false)
            }

            // فاصل
            Spacer(modifier = Modifier.width(10.dp))

            // عناصر مكمِّلة (Col C)
            Row(
                modifier = Modifier.focusGroup(),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // First toggle: shows the current code uppercased. "ar" switches to "fr", anything
                // else to "ar".
                HeaderBtn("\uD83D\uDCCB ${lang.uppercase()}", screenLabel, Color.DarkGray, focusRequester = btnLang,
                    onClick = { langState.value = if (lang == "ar") "fr" else "ar" },
                    onLeft  = if (!langMoved) ({ langMoved.toString() }) else null,
                    onUp    = if (!langMoved) ({ langMoved.toString() }) else null,
                    customFadeInDuration = 270, customFadeOutDuration = 425)

                // Second toggle: "ar" goes to "en", anything else to "ar". It shares btnArabic
                // with the Arabic entry.
                HeaderBtn("\uD83D\uDCCB ${langBtnText}", screenLabel, Color.DarkGray, focusRequester = btnArabic,
                    onClick = { langState.value = if (lang == "ar") "en" else "ar" },
                    customFadeInDuration = 388, customFadeOutDuration = 455)

                // Third toggle: "en" goes to "ar", anything else to "en". Its label is "EN" in
                // Arabic and "AR" otherwise. It shares btnNature with the Nature entry.
                HeaderBtn("\uD83D\uDCCB ${if (lang == "ar") "EN" else "AR"}", screenLabel, Color.DarkGray, focusRequester = btnNature,
                    onClick = { langState.value = if (lang == "en") "ar" else "en" },
                    onLeft  = if (!langMoved) ({ langMoved.toString() }) else null,
                    onUp    = if (!langMoved) ({ langMoved.toString() }) else null,
                    customFadeInDuration = 430, customFadeOutDuration = 400)

                // Exit button: opens the confirmation. It shares btnPrimary with the
                // primary-school entry.
                HeaderBtn(exitBtnText, if (lang == "en") "Exit App" else if (lang == "ar") "خروج" else "Quitter l'app", Color.Red.copy(alpha = 0.8f), focusRequester = btnPrimary,
                    onClick = { showExitConfirmDialog = true })
            }
        }

        // فاصل
        Spacer(modifier = Modifier.height(6.dp))

        // جسم وسط
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
                .padding(12.dp),
            contentAlignment = Alignment.Center
        ) {
            // Body at 80% width, with 13 dp between the tagline and the cards.
            Column(
                modifier = Modifier.fillMaxWidth(0.8f),
                verticalArrangement = Arrangement.spacedBy(13.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // العنوان الرئيسي
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Gold wash at 8% alpha behind the tagline.
                    Card(
                        colors = CardDefaults.cardColors(containerColor = GoldBg.copy(alpha = 0.08f)),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Only Arabic has its own tagline. English and every other code share
                            // the English one.
                            Text(
                                text = when (lang) {
                                    "en" -> "Vision Now, Learn Forever"
                                    "ar" -> "رؤية الآن، تعلم إلى الأبد"
                                    else -> "Vision Now, Learn Forever"
                                },
                                color = GoldPrimary,
                                fontSize = 28.sp,
                                fontWeight = FontWeight.Black,
                                textAlign = TextAlign.Center
                            )
                            
                            Text(
                                text = when (lang) {
                                    "en" -> "Learning precision from birth to university"
                                    "ar" -> "دقة في التعلم من الميلاد حتى الجامعة"
                                    else -> "L'apprentissage de précision, de la naissance à l'université"
                                },
                                color = Color.LightGray,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                // زر التبويبة
                TvCard(Modifier.fillMaxWidth(), borderColor = GoldPrimary, onClick = onEnterOnglet) {
                    // Icon square, title taking the remaining width, and an arrow.
                    Row(modifier = Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier.size(64.dp).background(Color(0xFFC62828), RoundedCornerShape(16.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(Icons.Default.Star, contentDescription = null, tint = Color.White, modifier = Modifier.size(36.dp))
                        }
                        Spacer(Modifier.width(16.dp))
                        Text(
                            when (lang) { "en" -> "NCAT - TABLETS & TABLETTES"; "ar" -> "التبويبة الرئيسية"; else -> "TABLETTES" },
                            color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f)
                        )
                        Icon(Icons.Default.ArrowForward, contentDescription = null, tint = GoldPrimary, modifier = Modifier.size(36.dp))
                    }
                }

                // بطاقة التخطيط واليوميات
                TvCard(Modifier.fillMaxWidth(), borderColor = Color(0xFF14B8A6), onClick = {}) {
                    Row(modifier = Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier.size(64.dp).background(Color(0xFF14B8A6), RoundedCornerShape(16.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(Icons.Default.CalendarMonth, contentDescription = null, tint = Color.White, modifier = Modifier.size(36.dp))
                        }
                        Spacer(Modifier.width(16.dp))
                        Text(
                            if (lang == "ar") "🗓️ تخطيط اليوميات والمصروفات" else "🗓️ PLANNING - JOURNAL/DÉPENSES",
                            color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f)
                        )
                        Icon(Icons.Default.ArrowForward, contentDescription = null, tint = Color(0xFF14B8A6), modifier = Modifier.size(36.dp))
                    }
                }

                // بطاقة مكتبة الذكاء الاصطناعي
                TvCard(Modifier.fillMaxWidth(), borderColor = Color(0xFFE11D48), onClick = {}) {
                    Row(modifier = Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier.size(64.dp).background(Color(0xFFE11D48), RoundedCornerShape(16.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(Icons.Default.Memory, contentDescription = null, tint = Color.White, modifier = Modifier.size(36.dp))
                        }
                        Spacer(Modifier.width(16.dp))
                        Text(
                            if (lang == "ar") "🧠 مكتبة الذكاء الاصطناعي" else "🧠 AI LIBRARY",
                            color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f)
                        )
                        Icon(Icons.Default.ArrowForward, contentDescription = null, tint = Color(0xFFE11D48), modifier = Modifier.size(36.dp))
                    }
                }
            }
        }

        // تذييل سفلي
        Text(
            text = "v2.0.3  •  ${if (lang == "ar") "للأغراض التعليمية" else if (lang == "en") "For educational purposes" else "À usage éducatif"}",
            color = Color.LightGray.copy(alpha = 0.55f),
            fontSize = 14.sp,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            textAlign = TextAlign.Center
        )

        // Composed inside the column, but Dialog opens its own window, so its place in the tree
        // does not decide where it appears.
        if (showExitConfirmDialog) {
            ExitConfirmDialog(lang, showExitConfirmDialogState, nonFocusRequester, ctx)
        }
    }

    // التركيز الأولي على زر "لا" في الديالوج
    LaunchedEffect(showExitConfirmDialog) {
        // Keyed on the flag: focus goes to No as soon as the dialog is shown, with no delay. An
        // exception from an unattached requester is dropped.
        if (showExitConfirmDialog) {
            try {
                nonFocusRequester.requestFocus()
            } catch (e: Exception) {}
        }
    }
}

/**
 * Centred single-line white label for the logout card's confirm button.
 */
@Composable
fun ColumnScope.OuiButtonContent(btnOui: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(btnOui, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/**
 * Automatic update card, with the manual card's width rule: 95% in portrait, 58% in landscape.
 */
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
        // `this` is the Card's ColumnScope, passed on so the content can call the ColumnScope
        // extension.
        AutoUpdateCardContent(autoUpdateProgress, lang, this)
    }
}

@Composable
fun AutoUpdateCardContent(autoUpdateProgress: State<Int>, lang: State<String>, scope: ColumnScope) {
    // with(scope) brings the ColumnScope receiver into reach for autoUpdateLoadingContent.
    with(scope) {
        autoUpdateLoadingContent(autoUpdateProgress, lang)
    }
}

// Texts of AutoUpdateContent, the card body without translations.
private object AutoUpdateTexts {
    /**
     * Fixed English texts, not localized.
     */
    const val STR_UPDATE_TITLE = "Loading....."
    const val STR_UPDATE_SUBTITLE = "Please wait, do not close the app"
}

/**
 * A separate progress body with a cyan bar and the texts from AutoUpdateTexts.
 */
@Composable
fun ColumnScope.AutoUpdateContent(scope: ColumnScope, autoUpdateProgress: State<Int>, lang: State<String>) {
    Column(
        modifier = Modifier.padding(22.dp).fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = AutoUpdateTexts.STR_UPDATE_TITLE, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)

        Spacer(modifier = Modifier.height(18.dp))

        // Clamped to 0..100 for both bar and text. 0 leaves the bar empty, unlike the loading
        // content's 1% floor, and 130 shows "100%".
        val progress = autoUpdateProgress.value.coerceIn(0, 100)
        // Medium-bouncy, low-stiffness spring, so the bar overshoots slightly and then settles
        // after each change.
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
        Text(text = "$progress%", color = Color.Cyan, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(6.dp))
        Text(text = AutoUpdateTexts.STR_UPDATE_SUBTITLE, color = Color.LightGray, fontSize = 13.sp)
    }
}

@Composable
fun ColumnScope.NonButtonContent(btnNon: String, isNonFocused: State<Boolean>) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Gold and bold while focused, white and medium otherwise.
        val textColor = if (isNonFocused.value) goldPrimary else Color.White
        val weight = if (isNonFocused.value) FontWeight.Bold else FontWeight.Medium
        Text(btnNon, color = textColor, fontSize = 14.sp, fontWeight = weight, maxLines = 1)
    }
}

/**
 * Clears the dialog flag, then finishes every activity of the task when the context is an
 * Activity; any other context skips that step. It then ends the process with status 0.
 */
fun exitApp(context: Context, showExitConfirmDialog: MutableState<Boolean>) {
    showExitConfirmDialog.value = false
    (context as? Activity)?.finishAffinity()
    // exitProcess never returns normally; the process ends here.
    exitProcess(0)
}

fun noOp() {
    // no-op
}

// Starts the manual content update once the user confirms.
fun confirmManualUpdate(viewModel: MainViewModel) {
    // Starts the update directly, without touching any dialog flag.
    viewModel.performManualContentUpdate()
}

/**
 * Same rule as NonButtonContent: gold and bold when focused.
 */
@Composable
fun ColumnScope.nonButton(btnNon: String, isNonFocused: State<Boolean>) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = btnNon,
            color = if (isNonFocused.value) goldPrimary else Color.White,
            fontSize = 14.sp,
            fontWeight = if (isNonFocused.value) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1
        )
    }
}

/**
 * Black when focused, goldPrimary otherwise, always bold.
 */
@Composable
fun ColumnScope.ouiButton(btnOui: String, isOuiFocused: State<Boolean>) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = btnOui,
            color = if (isOuiFocused.value) Color.Black else goldPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

/**
 * Gold when focused, white otherwise, always bold.
 */
@Composable
fun ColumnScope.closeButton(btnClose: String, isErrCloseFocused: State<Boolean>) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = btnClose,
            color = if (isErrCloseFocused.value) goldPrimary else Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
