@file:JvmName("HomeScreenKt")

package com.example.ui.screens

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.ui.common.GoldPrimary
import com.example.ui.common.tvClickable

/**
 * Gold used only for the border of whichever dialog button (No or Yes) has focus, so the focused
 * choice stands out on a TV screen.
 */
private val GoldBorderColor = Color(0xFFFFD700)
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
    // langState is the writable holder that the language buttons assign to. lang is its read view,
    // so every when(lang) below recomposes after a switch.
    val langState = rememberLanguage()
    val lang by langState
    val ctx = LocalContext.current
    // Remembered at screen level, not inside the dialog, so the LaunchedEffect below targets the
    // same requester across every open and close.
    val nonFocusRequester = remember { FocusRequester() }
    // Plain remember, so the dialog flag resets if the activity is recreated.
    var showExitConfirmDialog by remember { mutableStateOf(false) }
    
    // Every value other than "ar" or "en" falls back to French, as in the other when(lang) blocks.
    val exitBtnText = when (lang) {
        "ar" -> "خروج"
        "en" -> "Exit"
        else -> "Quitter"
    }
    // "en" and the default both show "AR"; only Arabic offers "EN / FR".
    val langBtnText = when (lang) {
        "ar" -> "EN / FR"
        "en" -> "AR"
        else -> "AR"
    }

    // Back is always intercepted on this screen. It never leaves directly; it only opens the exit
    // confirmation, and the app closes only through Yes.
    BackHandler { showExitConfirmDialog = true }

    // One label serves as the subtitle for all three language buttons.
    val screenLabel = when (lang) {
        "ar" -> "شاشة رئيسية"
        "en" -> "Home Screen"
        else -> "Écran d'accueil"
    }

    

    // statusBarsPadding keeps the header row below the system status bar.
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
            // weight(1f) gives this group all the width the fixed-size Col C row leaves.
            // focusGroup keeps D-pad Left/Right moving between these buttons in the order they are
            // declared.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .focusGroup()
                    .focusProperties {
                        // D-pad Up/Left عند الخروج من المجموعة يتجه حسب اللغة
                        onExit = {
                            when {
                                // Rules are checked top-down, so the language-specific cases must
                                // stay above the generic Up/Left ones. With "ar", Up/Left go to
                                // btnNature; with "en", to btnArabic.
                                lang == "ar" && requestedFocusDirection == FocusDirection.Up -> btnNature
                                lang == "ar" && requestedFocusDirection == FocusDirection.Left -> btnNature
                                lang == "en" && requestedFocusDirection == FocusDirection.Up -> btnArabic
                                lang == "en" && requestedFocusDirection == FocusDirection.Left -> btnArabic
                                // Any other language value, including "fr", sends Up/Left out of
                                // the group to btnLang.
                                requestedFocusDirection == FocusDirection.Up -> btnLang
                                requestedFocusDirection == FocusDirection.Left -> btnLang
                                else -> FocusRequester.Default
                            }
                        }
                    },
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Declaration order is the D-pad traversal order inside the group, so reordering
                // these calls changes navigation, not just layout.
                HeaderBtn(btnTextArabic, btnSubArabic, Color(0xFF3F51B5), onClick = onEnterArabic, firstItemFR = btnArabic, enabled = true)
                HeaderBtn(btnTextNature, btnSubNature, Color(0xFF0277BD), onClick = onEnterEduNature, firstItemFR = btnNature, enabled = true)
                HeaderBtn(btnTextPrimary, btnSubPrimary, Color(0xFF2E7D32), onClick = onEnterEduPrimary, firstItemFR = btnPrimary, enabled = true)
                HeaderBtn(btnTextCollege, btnSubCollege, Color(0xFFC62828), onClick = onEnterEduCollege, firstItemFR = btnCollege, enabled = true)
                HeaderBtn(btnTextTeleco, btnSubTeleco, GoldPrimary, onClick = onEnterTelecoKonnectBank, firstItemFR = btnTelecoKonnect, enabled = true)
                HeaderBtn(btnTextCaled, btnSubCaled, Color(0xFF00838F), onClick = onEnterTelecoNouvelleCaledonie, firstItemFR = btnCaled, enabled = true)
                HeaderBtn(btnTextOnglet, btnSubOnglet, Color(0xFFC62828), onClick = onEnterOnglet, firstItemFR = btnOnglet, enabled = true)
                HeaderBtn("👨‍👩‍👧", "Groupe Familial", Color(0xFFE91E63), onClick = { navController.navigate("family") }, enabled = true)
            }

            // فاصل
            Spacer(modifier = Modifier.width(10.dp))

            // عناصر مكمِّلة (Col C)
            Row(
                modifier = Modifier.focusGroup(),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Toggles between Arabic and French. From "en" the next value is "ar", because
                // every value other than "ar" maps to "ar".
                HeaderBtn("\uD83D\uDCCB ${lang.uppercase()}", screenLabel, Color.DarkGray, firstItemFR = btnLang,
                    onClick = { langState.value = if (lang == "ar") "fr" else "ar" },
                    onLeft  = if (!langMoved) ({ langMoved.toString() }) else null,
                    onUp    = if (!langMoved) ({ langMoved.toString() }) else null,
                    customFadeInDuration = 270, customFadeOutDuration = 425)

                // "ar" goes to "en"; every other value, "fr" included, goes to "ar".
                HeaderBtn("\uD83D\uDCCB ${langBtnText}", screenLabel, Color.DarkGray, firstItemFR = btnArabic,
                    onClick = { langState.value = if (lang == "ar") "en" else "ar" },
                    customFadeInDuration = 388, customFadeOutDuration = 455)

                // "en" goes to "ar"; every other value, "ar" and "fr" included, goes to "en".
                HeaderBtn("\uD83D\uDCCB ${if (lang == "ar") "EN" else "AR"}", screenLabel, Color.DarkGray, firstItemFR = btnNature,
                    onClick = { langState.value = if (lang == "en") "ar" else "en" },
                    onLeft  = if (!langMoved) ({ langMoved.toString() }) else null,
                    onUp    = if (!langMoved) ({ langMoved.toString() }) else null,
                    customFadeInDuration = 430, customFadeOutDuration = 400)

                // Opens the same confirmation as Back and does not finish the activity itself.
                HeaderBtn(exitBtnText, if (lang == "en") "Exit App" else if (lang == "ar") "خروج" else "Quitter l'app", Color.Red.copy(alpha = 0.8f), firstItemFR = btnPrimary,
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
            // The body cards take 80% of the padded box width. On a 1000dp-wide box that is 800dp
            // before padding.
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
                            // "en" and the default show the same English tagline; only Arabic is
                            // translated.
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
                TvCard(Modifier.fillMaxWidth(), borderColor = Color(0xFF14B8A6), onClick = { navController.navigate("planning") }) {
                    Row(modifier = Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier.size(64.dp).background(Color(0xFF14B8A6), RoundedCornerShape(16.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(Icons.Default.CalendarMonth, contentDescription = null, tint = Color.White, modifier = Modifier.size(36.dp))
                        }
                        Spacer(Modifier.width(16.dp))
                        // Any language other than "ar" gets the same French label.
                        Text(
                            if (lang == "ar") "🗓️ تخطيط اليوميات والمصروفات" else "🗓️ PLANNING - JOURNAL/DÉPENSES",
                            color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f)
                        )
                        Icon(Icons.Default.ArrowForward, contentDescription = null, tint = Color(0xFF14B8A6), modifier = Modifier.size(36.dp))
                    }
                }

                // بطاقة مكتبة الذكاء الاصطناعي
                TvCard(Modifier.fillMaxWidth(), borderColor = Color(0xFFE11D48), onClick = { navController.navigate("ai_library") }) {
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

        // حوار تأكيد المغادرة
        if (showExitConfirmDialog) {
            // usePlatformDefaultWidth = false removes the platform's dialog width cap, so the
            // card's 0.8f fraction applies to the window width.
            Dialog(
                onDismissRequest = { showExitConfirmDialog = false },
                properties = DialogProperties(
                    usePlatformDefaultWidth = false
                )
            ) {
                // The card fills 80% of the width and 40% of the height. On a 1080dp-tall window
                // that is 432dp.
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
                            // Each button has its own interaction source. It is remembered so
                            // focus state survives recomposition. The same source goes to
                            // focusable and tvClickable, so the highlight follows the focus that
                            // receives the click.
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
                                        // Closing the dialog is all No does; the home screen
                                        // stays.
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
                                        // The flag is cleared before finish() so the dialog is
                                        // gone even when finish is skipped. If the context is not
                                        // an Activity, the cast gives null and only the dialog
                                        // closes.
                                        showExitConfirmDialog = false
                                        (ctx as? Activity)?.finish()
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
    }

    // التركيز الأولي على زر "لا" في الديالوج
    LaunchedEffect(showExitConfirmDialog) {
        // The effect re-runs each time the flag changes. When the dialog closes it does nothing;
        // when it opens it moves focus to No, so a stray OK press cancels rather than exits.
        if (showExitConfirmDialog) {
            // requestFocus throws if the No card's focusRequester is not attached yet. The
            // exception is dropped, so the dialog still shows, just without initial focus.
            try {
                nonFocusRequester.requestFocus()
            } catch (e: Exception) {}
        }
    }
}
