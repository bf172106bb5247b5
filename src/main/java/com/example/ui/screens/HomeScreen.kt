package com.example.ui.screens

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.R
import com.example.ui.common.FocusSoundManager
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.ManualUpdateState
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Ultra Premium Dark backgrounds
val DarkSurfaceColor = Color(0xFF0F0F14)
val DarkCardBg = Color(0xFF13131A)
val GoldBorderColor = Color(0xFFFFD700)      // Brilliant Gold

@Composable
fun HomeScreen(
    viewModel: MainViewModel,
    onNavigate: ((String) -> Unit)? = null
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Layout is picked from the configuration's orientation, not from the BoxWithConstraints size.
    // A square or split window follows whatever the system reports.
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    // Collect state
    val savedUser by viewModel.savedUser.collectAsState()
    val savedExpDate by viewModel.savedExpDate.collectAsState()
    val formattedExpDate by viewModel.formattedExpDate.collectAsState()
    val lang by viewModel.language.collectAsState()
    val appConfig by viewModel.appConfig.collectAsState()
    val hasUnreadNotification by viewModel.hasUnreadNotification.collectAsState()
    val isKidsMode by viewModel.isKidsModeEnabled.collectAsState()
    val kidsModePin by viewModel.kidsModePin.collectAsState()
    val allowedKidsSections by viewModel.allowedKidsSections.collectAsState()

    // Dialog states
    var showKidsSettingsDialog by remember { mutableStateOf(false) }
    var showKidsVerifyForConfig by remember { mutableStateOf(false) }
    var showSubscriptionDialog by remember { mutableStateOf(false) }
    var showLanguageDialog by remember { mutableStateOf(false) }
    var showLogoutConfirmDialog by remember { mutableStateOf(false) }
    var showExitConfirmDialog by remember { mutableStateOf(false) }
    // Unlike the other dialog flags, this one uses rememberSaveable. The update dialog therefore
    // reopens after rotation, while the others close.
    var showManualUpdateDialog by rememberSaveable { mutableStateOf(false) }
    val isAutoUpdating by viewModel.isAutoUpdating.collectAsState()
    val autoUpdateProgress by viewModel.autoUpdateProgress.collectAsState()

    // First Login Automatic Sync on screen entry
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs again each time HomeScreen re-enters composition. The flag
        // check keeps the sync to the first login.
        if (!viewModel.isFirstLoginSyncDone()) {
            viewModel.performFirstLoginSync()
        }
    }

    // Handle hardware Back button
    BackHandler(
        enabled = !showSubscriptionDialog && !showLanguageDialog && !showLogoutConfirmDialog && !showExitConfirmDialog && !showKidsSettingsDialog && !showKidsVerifyForConfig && !showManualUpdateDialog && !isAutoUpdating
    ) {
        // This handler is enabled only while no overlay is showing and no auto-update runs. Each
        // dialog then gets the back press through its own handler, instead of the exit
        // confirmation opening on top.
        showExitConfirmDialog = true
    }

    // Initialize global FocusSoundManager with custom sound URL
    LaunchedEffect(appConfig.uiSoundUrl) {
        // Re-runs whenever uiSoundUrl changes in appConfig, so the focus sound follows the latest
        // config.
        FocusSoundManager.updateSoundUrl(context, appConfig.uiSoundUrl)
    }

    // Real-time Clock state
    var timeStr by remember { mutableStateOf("") }
    var dateStr by remember { mutableStateOf("") }

    // Keyed on lang, so switching language cancels this loop and restarts it with the new locale.
    // "ar" maps to Arabic, "en" to English, and every other value, "fr" included, to French.
    LaunchedEffect(lang) {
        while (true) {
            val currentLoc = when (lang) {
                "ar" -> Locale.forLanguageTag("ar")
                "en" -> Locale.ENGLISH
                else -> Locale.FRENCH
            }
            // "HH:mm" is a 24-hour clock. "EEE, d MMM" gives, for example, "Mon, 3 Mar" in
            // English. Formatters are rebuilt on every tick, and the loop ends only when the
            // effect leaves composition.
            val timeFormatter = SimpleDateFormat("HH:mm", currentLoc)
            val dateFormatter = SimpleDateFormat("EEE, d MMM", currentLoc)
            val now = Date()
            timeStr = timeFormatter.format(now)
            dateStr = dateFormatter.format(now)
            // Ticks once per second, so the shown minute changes at most about one second late.
            delay(1000L)
        }
    }

    // Categories Layout items
    val categories = remember {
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
    val moviesFocusRequester = remember { FocusRequester() }
    val seriesFocusRequester = remember { FocusRequester() }
    val webArabFocusRequester = remember { FocusRequester() }
    val webCinemaFocusRequester = remember { FocusRequester() }
    val webEduFocusRequester = remember { FocusRequester() }
    val kidsFocusRequester = remember { FocusRequester() }
    val radioFocusRequester = remember { FocusRequester() }
    val quranFocusRequester = remember { FocusRequester() }

    // Keys must equal the navTarget values in categories. The same strings key
    // lastFocusedHomeCategory and allowedKidsSections.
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

    val persistedCategoryTitle by viewModel.lastFocusedHomeCategory.collectAsState()

    // Trigger requester focus on layout entry based on preferences
    var isInitialFocusRequested by rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // The first-login check runs once, when this effect starts. The wait before requesting
        // focus is 500 ms while that sync is still pending and 120 ms otherwise. Compose throws
        // from requestFocus when the requester is not yet attached to a laid-out card, and the
        // empty catch absorbs that.
        val delayTime = if (!viewModel.isFirstLoginSyncDone()) 500L else 120L
        delay(delayTime)
        try {
            if (!isInitialFocusRequested) {
                // On the first entry, focus goes to LIVE whatever category was persisted. The flag
                // is set only after requestFocus returns, so if the call throws, the next entry
                // tries LIVE again.
                liveFocusRequester.requestFocus()
                isInitialFocusRequested = true
            } else {
                // A persisted title that is not a map key falls back to LIVE. In kids mode the
                // chosen card may be filtered out, so its requester has no node and the call
                // throws into the catch.
                val activeRequester = focusRequestersMap[persistedCategoryTitle] ?: liveFocusRequester
                activeRequester.requestFocus()
            }
        } catch (e: Exception) {}
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Portrait shows a vertical list of wide cards. Landscape shows a horizontal carousel of
        // tall cards. Both share the state, focus map and overlays.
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

                    // Info Access Buttons (5 buttons)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Switch Language
                        val langSwitchReq = remember { FocusRequester() }
                        // Cycles fr → en → ar → fr. Any value other than "fr" or "en" goes to
                        // "fr".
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
                        // The lock icon shows only when a non-blank PIN exists.
                        HomeScreenButton(
                            icon = if (kidsModePin.isNotBlank()) Icons.Default.Lock else Icons.Default.Settings,
                            gradientColors = listOf(Color(0xFFE53935), Color(0xFFB71C1C)),
                            focusRequester = kidsSettingsReq,
                            onPress = {
                                if (kidsModePin.isNotBlank()) {
                                    // With a PIN set, settings open only through the verify
                                    // dialog, which swaps itself for the settings dialog on
                                    // success.
                                    showKidsVerifyForConfig = true
                                } else {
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
                    // Shown exactly as the view model formats it.
                    Text(
                        text = formattedExpDate,
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                    )
                }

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
                    for (index in categories.indices) {
                        val cat = categories[index]
                        // Outside kids mode every category is shown. In kids mode only navTargets
                        // in allowedKidsSections are shown, and an empty set leaves the list
                        // empty.
                        if (!isKidsMode || cat.navTarget in allowedKidsSections) {
                            item {
                                // This compares the mapped requesters rather than the strings.
                                // Every navTarget in categories has a map entry, so this is true
                                // only for the card whose navTarget equals the persisted title.
                                val isAutoFocusPoint = focusRequestersMap[persistedCategoryTitle] == focusRequestersMap[cat.navTarget]
                                // Mirrors the focus map. A navTarget without an entry would share
                                // the LIVE requester.
                                val activeReq = focusRequestersMap[cat.navTarget] ?: liveFocusRequester
                                // A title not listed in the "en" chain shows as "Live". A new
                                // category needs an entry here and in the identical chain in the
                                // landscape branch.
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
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.CheckCircle,
                            contentDescription = null,
                            tint = Color(0xFF4CAF50),
                            modifier = Modifier.size(11.dp)
                        )
                        Spacer(modifier = Modifier.width(6.dp))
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
                            Text(
                                text = timeStr,
                                color = Color(0xFFFFD700),
                                fontSize = 10.sp,
                                fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                                fontWeight = FontWeight.ExtraBold
                            )
                            Spacer(modifier = Modifier.width(4.dp))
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
                        // Same language cycle as the portrait language button.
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
                        // The gear icon is shown whether or not a PIN is set, but the same PIN
                        // gate applies.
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
                        val epgReq = remember { FocusRequester() }
                        // In landscape this opens the language dialog. The portrait language
                        // button cycles directly.
                        HomeScreenButton(
                            icon = Icons.Default.Language,
                            gradientColors = listOf(Color(0xFF1E88E5), Color(0xFF1565C0)),
                            focusRequester = epgReq,
                            onPress = {
                                showLanguageDialog = true
                            }
                        )

                        // Quitter App (Exit confirmation dialog)
                        val quitReq = remember { FocusRequester() }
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
                    for (index in categories.indices) {
                        val cat = categories[index]
                        // Same kids-mode filter as the portrait list. Both branches must stay in
                        // step.
                        if (!isKidsMode || cat.navTarget in allowedKidsSections) {
                            item {
                                val isAutoFocusPoint = focusRequestersMap[persistedCategoryTitle] == focusRequestersMap[cat.navTarget]
                                val activeReq = focusRequestersMap[cat.navTarget] ?: liveFocusRequester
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

    // OVERLAYS
    if (showKidsSettingsDialog) {
        // onSave persists all three values in one call and then closes. Dismissing discards the
        // edits.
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
        // The dialog compares input against the current PIN. onVerified clears this flag before
        // raising the settings flag, so the two dialogs are never both requested.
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

    if (showSubscriptionDialog) {
        // Remembered inside the if, so a fresh requester is created each time the dialog opens.
        // The 100 ms wait lets the dialog window attach before focus is requested, and the catch
        // absorbs the throw if it is not ready.
        val closeFocusReq = remember { FocusRequester() }
        // Composed after the screen-level handler, which is disabled while this flag is set, so
        // back closes this dialog.
        BackHandler { showSubscriptionDialog = false }
        LaunchedEffect(Unit) {
            delay(100)
            try {
                closeFocusReq.requestFocus()
            } catch (e: Exception) {}
        }

        Dialog(onDismissRequest = { showSubscriptionDialog = false }) {
        }
    }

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
        }
    }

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
        }
    }

    if (showExitConfirmDialog) {
        val cancelExitRequest = remember { FocusRequester() }
        BackHandler { showExitConfirmDialog = false }
        LaunchedEffect(Unit) {
            delay(100)
            try {
                cancelExitRequest.requestFocus()
            } catch (e: Exception) {}
        }

        Dialog(onDismissRequest = { showExitConfirmDialog = false }) {
        }
    }

    // Blocks all input while an auto-update runs. Back and outside taps do nothing, and the
    // screen-level back handler is disabled for the same period.
    if (isAutoUpdating) {
        androidx.compose.ui.window.Dialog(
            onDismissRequest = { /* Blocked */ },
            properties = androidx.compose.ui.window.DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
        }
    }

    if (showManualUpdateDialog) {
        // Collected only while the dialog is shown.
        val updateState by viewModel.manualUpdateState.collectAsState()
        val isUpdatingInProg = updateState is ManualUpdateState.InProgress
        val primaryReq = remember { FocusRequester() }
        val errorReq = remember { FocusRequester() }

        // Back does nothing while an update is in progress. Otherwise it resets the update state
        // and closes the dialog, matching the dismiss path below.
        BackHandler(enabled = !isUpdatingInProg) {
            viewModel.resetManualUpdateState()
            showManualUpdateDialog = false
        }

        // Keyed on the state, so each new emission cancels the previous run. A progress update
        // that arrives during the 400 ms wait cancels the pending close, and the next run
        // reschedules it.
        LaunchedEffect(updateState) {
            when (val state = updateState) {
                is ManualUpdateState.Idle -> {
                    delay(100)
                    try {
                        primaryReq.requestFocus()
                    } catch (e: Exception) {}
                }
                is ManualUpdateState.InProgress -> {
                    // Close the dialog shortly after the update completes
                    if (state.progress >= 100) {
                        // The dialog closes 400 ms after progress reaches 100, and only while the
                        // state is still InProgress. A state change during that wait restarts this
                        // effect instead.
                        delay(400)
                        showManualUpdateDialog = false
                        viewModel.resetManualUpdateState()
                    }
                }
                is ManualUpdateState.Error -> {
                    delay(100)
                    try {
                        errorReq.requestFocus()
                    } catch (e: Exception) {}
                }
            }
        }

        // Outside taps and back are disabled while InProgress. Any other dismissal resets the
        // state before closing, so reopening does not show a stale Error or completed run.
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
        }
    }
}
