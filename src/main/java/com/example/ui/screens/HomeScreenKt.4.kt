package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A locked logout never opens the confirm dialog. It runs the shake effect in the given scope, and
 * that effect also receives the denied flag.
 */
internal fun onLogoutClick(isLogoutLocked: Boolean, logoutCorScope: CoroutineScope, logoutShake: Animatable<Float, AnimationVector1D>, isLogoutDenied: MutableState<Boolean>, showLogoutConfirmDialog: MutableState<Boolean>) {
    if (isLogoutLocked) {
        logoutCorScope.launch { logoutShakeEffect(logoutShake, isLogoutDenied) }
    } else {
        showLogoutConfirmDialog.value = true
    }
}

@Composable
private fun ColumnScope.LogoutCardContent(isPortrait: Boolean, isLogoutLocked: Boolean, logoutLabel: String, currentLogoutColor: Color) {
    // The lock icon replaces the exit icon while logout is locked. The label doubles as the icon's
    // content description, so both carry the same text.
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

internal fun identityFocusRequester(directFocusRequester: FocusRequester): FocusRequester = directFocusRequester

fun LazyGridScope.categoryGridItems(
    categoryItems: List<TallCategoryData>,
    categoryFocusRequesters: Map<String, FocusRequester>,
    tallCardWidth: Float,
    tallCardHeight: Float,
    viewModel: MainViewModel,
    onNavigate: ((String) -> Unit)?,
    appConfig: State<com.example.data.physical.AppConfig?>,
    isKidsModeEnabled: State<Boolean>,
    allowedKidsSections: State<Set<String>>,
    lang: State<String>
) {
    // Keys come from category ids, so ids must be unique within the list; Compose throws on
    // duplicate keys in one lazy layout. Stable keys also keep each card's state and focus tied to
    // its category when the list reorders.
    items(
        count = categoryItems.size,
        key = { index -> categoryItems[index].id }
    ) { index ->
        val cat = categoryItems[index]
        com.example.ui.components.CategoryCard(
            title = cat.title,
            subtitle = cat.subtitle,
            icon = cat.icon,
            brush = cat.brush,
            badgeText = cat.badgeText,
            imageUrl = cat.imageUrl,
            fallbackIcon = cat.fallbackIcon,
            logoUrl = cat.logoUrl,
            isPortrait = false,
            modifier = Modifier
                .width(tallCardWidth.dp)
                .height(tallCardHeight.dp)
                .then(categoryFocusRequesters[cat.id]?.let { Modifier.focusRequester(it) } ?: Modifier),
            onClick = {
                if (!isKidsModeEnabled.value || cat.id in allowedKidsSections.value) {
                    viewModel.loadContentByTab(cat.pathKey)
                }
            }
        )
    }
}

internal fun identityFocusRequesterRow(directFocusRequester: FocusRequester): FocusRequester = directFocusRequester

fun LazyListScope.categoryRowItems(
    categoryItems: List<TallCategoryData>,
    categoryFocusRequesters: Map<String, FocusRequester>,
    tallCardWidth: Float,
    tallCardHeight: Float,
    viewModel: MainViewModel,
    onNavigate: ((String) -> Unit)?,
    appConfig: State<com.example.data.physical.AppConfig?>,
    isKidsModeEnabled: State<Boolean>,
    allowedKidsSections: State<Set<String>>,
    lang: State<String>
) {
    // Keys come from category ids, so ids must be unique within the list; Compose throws on
    // duplicate keys in one lazy layout.
    items(
        count = categoryItems.size,
        key = { index -> categoryItems[index].id }
    ) { index ->
        val cat = categoryItems[index]
        com.example.ui.components.CategoryCard(
            title = cat.title,
            subtitle = cat.subtitle,
            icon = cat.icon,
            brush = cat.brush,
            badgeText = cat.badgeText,
            imageUrl = cat.imageUrl,
            fallbackIcon = cat.fallbackIcon,
            logoUrl = cat.logoUrl,
            isPortrait = false,
            modifier = Modifier
                .width(tallCardWidth.dp)
                .height(tallCardHeight.dp)
                .then(categoryFocusRequesters[cat.id]?.let { Modifier.focusRequester(it) } ?: Modifier),
            onClick = {
                if (!isKidsModeEnabled.value || cat.id in allowedKidsSections.value) {
                    viewModel.loadContentByTab(cat.pathKey)
                }
            }
        )
    }
}

/**
 * A non-null onNavigate callback takes priority over the view model. The route string it gets
 * matches the name of the Screen constant used as the fallback.
 */
private fun navigateToAdhanSettings(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) { if (onNavigate != null) onNavigate("ADHAN_SETTINGS") else viewModel.navigateTo(Screen.ADHAN_SETTINGS) }

private fun navigateToMatches(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) { if (onNavigate != null) onNavigate("MATCHES") else viewModel.navigateTo(Screen.MATCHES) }

private fun navigateToYoutube(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) { if (onNavigate != null) onNavigate("YOUTUBE") else viewModel.navigateTo(Screen.YOUTUBE) }

private fun navigateToNetflix(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) { if (onNavigate != null) onNavigate("NETFLIX") else viewModel.navigateTo(Screen.NETFLIX) }

private fun navigateToShahidVip(onNavigate: ((String) -> Unit)?, viewModel: MainViewModel) { if (onNavigate != null) onNavigate("SHAHID_VIP") else viewModel.navigateTo(Screen.SHAHID_VIP) }

private fun openLanguageDialog(showLanguageDialog: MutableState<Boolean>) { showLanguageDialog.value = true }

/**
 * The config is saved before the dialog closes, so closing never happens without a save call.
 */
private fun saveKidsSettings(viewModel: MainViewModel, showKidsSettingsDialog: MutableState<Boolean>, enabled: Boolean, pin: String, allowedSections: Set<String>) { viewModel.saveKidsModeConfig(enabled, pin, allowedSections); showKidsSettingsDialog.value = false }

private fun closeKidsSettings(showKidsSettingsDialog: MutableState<Boolean>) { showKidsSettingsDialog.value = false }

/**
 * The PIN check dialog closes and the settings dialog opens in the same step, so the two never
 * show together.
 */
private fun kidsVerifiedOpenSettings(showKidsVerifyForConfig: MutableState<Boolean>, showKidsSettingsDialog: MutableState<Boolean>) { showKidsVerifyForConfig.value = false; showKidsSettingsDialog.value = true }

private fun dismissKidsVerify(showKidsVerifyForConfig: MutableState<Boolean>) { showKidsVerifyForConfig.value = false }

private fun closeSubscriptionDialog(showSubscriptionDialog: MutableState<Boolean>) { showSubscriptionDialog.value = false }

private fun closeSubscriptionDialogAgain(showSubscriptionDialog: MutableState<Boolean>) { showSubscriptionDialog.value = false }

@Composable
private fun SubscriptionDialogContent(closeFocusRequester: FocusRequester, lang: State<String>, savedUser: State<String>, formattedExpDate: State<String>, showSubscriptionDialog: MutableState<Boolean>) {
    Card(
        modifier = Modifier
            .fillMaxWidth(0.92f)
            .padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF14141E)),
        border = BorderStroke(1.5.dp, GoldBorderColor)
    ) {
    }
}

private val GoldBorderColor = Color(0xFFFFD700)
