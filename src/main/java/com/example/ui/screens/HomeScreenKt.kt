package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.MovieFilter
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.example.R
import com.example.ui.common.GoldPrimary
import com.example.ui.common.tvClickable
import com.example.ui.viewmodel.MainViewModel
import kotlinx.coroutines.launch

private val DarkSurfaceColor = Color(0xFF0F0F14)
private val GoldBorderColor = Color(0xFFFFD700)

// Body of the home screen inside its BoxWithConstraints: the background, the header
// with the logo, title and top pills, the category cards and the bottom action bar.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun BoxWithConstraintsScope.homeScreenContent(
    isPortrait: Boolean,
    appConfig: State<AppConfig>,
    viewModel: MainViewModel,
    showManualUpdateDialog: MutableState<Boolean>,
    onNavigate: (String) -> Unit,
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
    allowedKidsSections: State<List<String>>,
    showLogoutConfirmDialog: MutableState<Boolean>,
    categoryItems: List<String>,
    categoryFocusRequesters: Map<String, FocusRequester>,
    directFocusRequester: FocusRequester,
    showLanguageDialog: MutableState<Boolean>
) {
// maxWidth and maxHeight come from the enclosing BoxWithConstraints, so all sizes below follow the
// space actually given to this screen.
val screenWidth = maxWidth
            val screenHeight = maxHeight
            
// Landscape example: a 540 dp tall screen gives 540 × 0.12 = 64.8 dp, inside 48..68. At 720 dp,
// 86.4 is clamped to 68.
val headerHeight = if (isPortrait) 60.dp else (screenHeight * 0.12f).coerceIn(48.dp, 68.dp)

// Landscape example: 540 dp gives 540 × 0.16 = 86.4, clamped to 78. At 360 dp, 57.6 is raised to
// 58.
val bottomBarHeight = if (isPortrait) 68.dp else (screenHeight * 0.16f).coerceIn(58.dp, 78.dp)
// Example: a landscape height of 540 dp gives 540 × 0.58 = 313.2 dp. A portrait height of 800 dp
// gives 800 × 0.22 = 176 dp.
val tallCardHeight = if (isPortrait) {
                (screenHeight * 0.22f).coerceIn(160.dp, 210.dp)
            } else {
                (screenHeight * 0.58f).coerceIn(240.dp, 360.dp)
            }
// Portrait splits the width left after 44 dp between two columns, so 400 dp gives (400 − 44) / 2 =
// 178 dp. Landscape keeps about a 0.55 width to height ratio, so 313.2 dp tall gives 172.3 dp
// wide, inside 135..195.
val tallCardWidth = if (isPortrait) {
                ((screenWidth - 44.dp) / 2).coerceIn(130.dp, 200.dp)
            } else {
                (tallCardHeight * 0.55f).coerceIn(135.dp, 195.dp)
            }

            // Background image: configured URL, or the bundled default
val homeBgModel: Any = if (appConfig.value.backgroundUrl.isNotBlank()) appConfig.value.backgroundUrl else R.drawable.bg_home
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

// The smaller portrait padding also sets the 44 dp subtracted in the portrait card width.
val contentPadding = if (isPortrait) 12.dp else 20.dp
val contentVPadding = if (isPortrait) 8.dp else 12.dp
            
            // The middle Box takes weight 1f, so it fills whatever height the header and bottom
            // bar leave. SpaceBetween then pins the header to the top and the bar to the bottom.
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
                        Box(
                            modifier = Modifier
                                .size(if (isPortrait) 36.dp else 44.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color(0xFF1E1428))
                                .border(1.5.dp, GoldBorderColor, RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            // A blank logo skips the image request entirely and shows the LiveTv
                            // icon.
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
                            // A blank configured title or subtitle falls back to fixed text.
                            Text(
                                text = appConfig.value.appTitle.ifBlank { "VIU PRINEAM 4K" },
                                color = Color.White,
                                fontSize = if (isPortrait) 15.sp else 18.sp,
                                fontWeight = FontWeight.ExtraBold,
                                letterSpacing = 1.sp
                            )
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
// Focus is read from the interaction source each composition, and animateFloatAsState springs
// toward 1.15 or 1.0 as it changes.
val isSleepFocused by interactionSourceSleep.collectIsFocusedAsState()
                        val sleepScale by animateFloatAsState(
                            targetValue = if (isSleepFocused) 1.15f else 1.0f,
                            animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
                            label = "sleep_trigger_scale"
                        )
                        // graphicsLayer scaling leaves the layout size unchanged, so a pill at
                        // 1.15x draws over its neighbours. zIndex 15 while focused keeps the
                        // enlarged pill above siblings in this Row. Unfocused icon pills sit at 2,
                        // above the text pills at 1.
                        Box(
                            modifier = Modifier
                                .graphicsLayer {
                                    scaleX = sleepScale
                                    scaleY = sleepScale
                                }
                                .zIndex(if (isSleepFocused) 15f else 2f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The tap calls onNavigate with the route "sleep_timer". It shares
                            // interactionSourceSleep with the focus state that drives the scale,
                            // colours and zIndex above.
                            Card(
                                modifier = Modifier.tvClickable(interactionSourceSleep) {
                                    onNavigate("sleep_timer")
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
                                    // Verification is asked for when kids mode is on or a PIN is
                                    // set. A stored PIN therefore still guards the settings while
                                    // kids mode is off. Only with kids mode off and an empty PIN
                                    // does the settings dialog open directly.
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
                                // The tint follows whether kids mode is on, not focus, so the icon
                                // stays white while kids mode is enabled.
                                Icon(
                                    Icons.Default.ChildCare,
                                    null,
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
                                    onNavigate("notifications")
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
                                // The badge sits at the TopEnd of the Box and is pushed 5 dp up
                                // and right, so it overlaps the pill's corner. It is drawn only
                                // while hasUnreadNotification is true.
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .offset(x = 5.dp, y = (-5).dp)
                                        .size(if (isPortrait) 16.dp else 18.dp)
                                        .background(Color(0xFFE50914), CircleShape)
                                        .border(1.5.dp, Color.White, CircleShape),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The line height equals the font size so the digit stays
                                    // centred inside the small circle.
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
                        // The text pills scale to 1.08 rather than the icon pills' 1.15, since
                        // they are wider.
                        val expFocusScale = if (isExpFocused) 1.08f else 1.0f
                        val expScale by animateFloatAsState(
                            targetValue = expFocusScale,
                            animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
                            label = "exp_pill_scale"
                        )

                        val expText = if (formattedExpDate.value.isNotBlank()) "EXP: ${formattedExpDate.value}" else "EXP: 27/07/2027"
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
                            // The time pill has no click handler or interaction source, so it only
                            // displays currentTime and currentDate.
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

                        // The tap opens only the manual update dialog. It does so even while an
                        // update is running.
                        Card(
                            modifier = Modifier
                                .graphicsLayer {
                                    scaleX = updateScale
                                    scaleY = updateScale
                                }
                                .zIndex(if (isUpdateFocused) 10f else 1f)
                                .tvClickable(interactionSourceUpdate) {
                                    showManualUpdateDialog.value = true
                                },
                            shape = RoundedCornerShape(50),
                            colors = CardDefaults.cardColors(containerColor = if (isUpdateFocused) Color(0xFF282010) else DarkSurfaceColor.copy(alpha = 0.85f)),
                            border = BorderStroke(if (isUpdateFocused) 2.dp else 1.dp, if (isUpdateFocused) GoldBorderColor else GoldBorderColor.copy(alpha = 0.45f))
                        ) {
                            // Any language other than "ar" shows the English label here, French
                            // included.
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
                        // The scope is tied to this composition, so leaving the screen cancels a
                        // shake that is still running.
                        val logoutScope = rememberCoroutineScope()
                        // Holds the horizontal shake offset. It goes into graphicsLayer
                        // translationX, so 10f means 10 pixels, not 10 dp.
                        val logoutShake = remember { Animatable(0f) }
                        var isLogoutDenied by remember { mutableStateOf(false) }
                        // Any language that is not "ar" or "en" falls back to the French label.
                        val logoutLabel = when (lang.value) {
                            "ar" -> "تسجيل الخروج"
                            "en" -> "Log out"
                            else -> "Déconnexion"
                        }
                        // Order of precedence is denied, then focused, then locked, then default.
                        // Denied comes first so the red flash still shows while the pill has
                        // focus, which it does right after the tap.
                        val logoutContentColor = if (isLogoutDenied) {
                            Color(0xFFFF3333)
                        } else if (isLogoutFocused) {
                            Color.White
                        } else if (isLogoutLocked) {
                            GoldBorderColor
                        } else {
                            GoldPrimary
                        }
                        // The border follows a different order: denied, then unfocused (solid when
                        // locked, half alpha when not), then focused red. A locked pill that has
                        // focus gets the focused border.
                        val logoutBorderColor = if (isLogoutDenied) {
                            Color(0xFFFF3333)
                        } else if (!isLogoutFocused) {
                            if (isLogoutLocked) GoldBorderColor else GoldBorderColor.copy(alpha = 0.5f)
                        } else {
                            Color(0xFFFF4444)
                        }
                        Card(
                            modifier = Modifier
                                .graphicsLayer {
                                    // translationX moves only the drawing. Layout is not redone
                                    // during the shake, so neighbouring pills do not shift.
                                    translationX = logoutShake.value
                                }
                                .tvClickable(interactionSourceLogout) {
                                    // When logout is locked, a tap only plays a shake and a red
                                    // flash, and the confirm dialog never opens. Each tap launches
                                    // a new coroutine. Animatable lets only one animateTo run at a
                                    // time, so a newer tap cancels the older sequence before that
                                    // sequence resets isLogoutDenied. Only the sequence that
                                    // finishes clears the flag.
                                    if (isLogoutLocked) {
                                        logoutScope.launch {
                                            isLogoutDenied = true
                                            // The offset moves 10 right, then 10 left, then back
                                            // to 0. Each step starts only after the previous one
                                            // ends, so the card always comes to rest at 0 unless
                                            // it is cancelled.
                                            logoutShake.animateTo(10f)
                                            logoutShake.animateTo(-10f)
                                            logoutShake.animateTo(0f)
                                            isLogoutDenied = false
                                        }
                                    } else {
                                        showLogoutConfirmDialog.value = true
                                    }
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
                    // Portrait shows a two-column vertical grid. Landscape shows a single
                    // horizontal row of the same cards, at the sizes computed above.
                    if (isPortrait) {
                        // focusRestorer sends focus back to the child that last had it when focus
                        // re-enters the grid. directFocusRequester is the fallback when nothing
                        // can be restored.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2),
                            modifier = Modifier
                                .fillMaxSize()
                                .focusRestorer { directFocusRequester },
                            contentPadding = PaddingValues(vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Cards are emitted by index into categoryItems. The item string is
                            // both the label and the route given to onNavigate.
                            items(categoryItems.size) { index ->
                                val item = categoryItems[index]
                                // Here the category string itself is matched against
                                // allowedKidsSections. The bottom bar instead checks fixed keys
                                // such as "ADHAN".
                                val isLocked = isKidsModeEnabled.value && !allowedKidsSections.value.contains(item)
                                val itemInteractionSource = remember { MutableInteractionSource() }
                                // A card gets a focus requester only if its item has an entry in
                                // categoryFocusRequesters. Items without one add an empty Modifier
                                // and cannot be focused by requester.
                                Card(
                                    modifier = Modifier
                                        .size(tallCardWidth, tallCardHeight)
                                        .then(categoryFocusRequesters[item]?.let { Modifier.focusRequester(it) } ?: Modifier)
                                        .tvClickable(itemInteractionSource) {
                                            // Locked cards stay focusable and clickable. The click
                                            // is ignored, so remote navigation still passes over
                                            // them.
                                            if (!isLocked) onNavigate(item)
                                        },
                                    shape = RoundedCornerShape(12.dp),
                                    colors = CardDefaults.cardColors(containerColor = DarkSurfaceColor.copy(alpha = 0.85f)),
                                    border = BorderStroke(1.dp, GoldBorderColor.copy(alpha = 0.45f))
                                ) {
                                    Text(
                                        text = item,
                                        color = if (isLocked) Color.Gray else Color.White,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.padding(8.dp)
                                    )
                                }
                            }
                        }
                    } else {
                        // The landscape row uses the same focus restore rule as the portrait grid,
                        // so moving back from the header or bottom bar lands on the last card.
                        LazyRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRestorer { directFocusRequester },
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            items(categoryItems.size) { index ->
                                val item = categoryItems[index]
                                val isLocked = isKidsModeEnabled.value && !allowedKidsSections.value.contains(item)
                                val itemInteractionSource = remember { MutableInteractionSource() }
                                Card(
                                    modifier = Modifier
                                        .size(tallCardWidth, tallCardHeight)
                                        .then(categoryFocusRequesters[item]?.let { Modifier.focusRequester(it) } ?: Modifier)
                                        .tvClickable(itemInteractionSource) {
                                            if (!isLocked) onNavigate(item)
                                        },
                                    shape = RoundedCornerShape(12.dp),
                                    colors = CardDefaults.cardColors(containerColor = DarkSurfaceColor.copy(alpha = 0.85f)),
                                    border = BorderStroke(1.dp, GoldBorderColor.copy(alpha = 0.45f))
                                ) {
                                    Text(
                                        text = item,
                                        color = if (isLocked) Color.Gray else Color.White,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.padding(8.dp)
                                    )
                                }
                            }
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
                        // The fourth argument is the lock flag: true when kids mode is on and the
                        // section key is missing from allowedKidsSections. The navigation lambda
                        // is passed whether or not the button is locked.
                        BottomActionButton(
                            if (lang.value == "ar") "الأذان" else "Adhan",
                            Icons.Default.Mosque,
                            isPortrait,
                            isKidsModeEnabled.value && !allowedKidsSections.value.contains("ADHAN")
                        ) { onNavigate("adhan") }
                        // Arabic and English have their own labels, and every other language gets
                        // the French one.
                        BottomActionButton(
                            if (lang.value == "ar") "المباريات" else if (lang.value == "en") "Matches" else "Matchs",
                            Icons.Default.SportsSoccer,
                            isPortrait,
                            isKidsModeEnabled.value && !allowedKidsSections.value.contains("MATCHES")
                        ) { onNavigate("matches") }
                        BottomActionButton(
                            if (lang.value == "ar") "يوتيوب" else "YouTube",
                            Icons.Default.SmartDisplay,
                            isPortrait,
                            isKidsModeEnabled.value && !allowedKidsSections.value.contains("YOUTUBE")
                        ) { onNavigate("youtube") }
                        BottomActionButton(
                            if (lang.value == "ar") "نتفليكس" else "Netflix",
                            Icons.Default.MovieFilter,
                            isPortrait,
                            isKidsModeEnabled.value && !allowedKidsSections.value.contains("NETFLIX")
                        ) { onNavigate("netflix") }
                        BottomActionButton(
                            if (lang.value == "ar") "شاهد VIP" else "Shahid VIP",
                            Icons.Default.Subscriptions,
                            isPortrait,
                            isKidsModeEnabled.value && !allowedKidsSections.value.contains("SHAHID_VIP")
                        ) { onNavigate("shahid") }
                        // The language button can be locked by kids mode like the others. Its
                        // action opens the language dialog instead of navigating.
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
