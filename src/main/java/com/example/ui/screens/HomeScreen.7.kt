package com.example.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.goldPrimary
import com.example.ui.common.tvClickable
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.ManualUpdateState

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
                                                        Column(
                                                            modifier = Modifier.padding(24.dp),
                                                            horizontalAlignment = Alignment.CenterHorizontally,
                                                            verticalArrangement = Arrangement.spacedBy(16.dp)
                                                        ) {
                                                            when (val state = manualUpdateState.value) {
                                                                is ManualUpdateState.Idle -> {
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
                                                                        val noSource = remember { MutableInteractionSource() }
                                                                        val noFocused by noSource.collectIsFocusedAsState()
                                                                        Card(
                                                                            modifier = Modifier
                                                                                .weight(1f)
                                                                                .height(48.dp)
                                                                                .focusable(true, noSource)
                                                                                .tvClickable(noSource) {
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
                                                                        val yesSource = remember { MutableInteractionSource() }
                                                                        val yesFocused by yesSource.collectIsFocusedAsState()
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

private val GoldBorderColor = Color(0xFFFFD700)
