/*
 * Shows the kids section as a full-screen page: a background image under a dark scrim, a header
 * row of chips, a row of category tabs and a five-column grid of the videos in the selected
 * category. KidsScreen holds two local choices, the kids language and the category. The language
 * only retitles the tabs. The category filters the playlist from the view model. Both back paths
 * run the same leave lambda. Video cards and the sleep chip both hand playback to
 * viewModel.playMedia with type "kids". KidsChip and KidsVideoCard track their own focus through
 * an interaction source, which drives their colours.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.R
import com.example.data.model.KidsCategory
import com.example.data.model.KidsItem
import com.example.data.model.KidsLanguage
import com.example.ui.common.GoldBorder
import com.example.ui.common.GoldPrimary
import com.example.ui.common.Locales
import com.example.ui.common.tvClickable
import com.example.ui.common.tvFocusHighlight
import com.example.ui.viewmodel.MainViewModel

/**
 * The kids section: category tabs titled in the chosen kids language (the globe button cycles
 * AR → FR → EN), the chosen category's videos from the Firestore kids playlist, the kids sleep
 * video, and Back to home (handled here: MainCinemaLayout's BackHandler is off on KIDS).
 */
@Composable
fun KidsScreen(
    viewModel: MainViewModel,
    onReturnHome: () -> Unit
) {
    val playlist by viewModel.kidsPlaylist.collectAsState()
    val appConfig by viewModel.appConfig.collectAsState()
    val appLang by viewModel.language.collectAsState()
    // The first value is the KidsLanguage whose code equals the app language, or AR when none
    // matches. With no remember key, a later change of app language does not reset a choice
    // already made here.
    var kidsLang by remember { mutableStateOf(KidsLanguage.entries.firstOrNull { it.code == appLang } ?: KidsLanguage.AR) }
    // Starts on the first declared category. Cycling the kids language leaves this selection
    // unchanged.
    var category by remember { mutableStateOf(KidsCategory.entries.first()) }
    // This is recomputed on every recomposition and keeps the playlist's order. It compares each
    // item's category string with the selected category's id.
    val videos = playlist.filter { it.category == category.id }
    // This requester is attached only to the first category tab (see the LazyRow below). That tab
    // is where initial focus lands.
    val firstTabFocus = remember { FocusRequester() }

    // Both the hardware Back handler and the on-screen back chip run this one lambda. As a result,
    // consumeKidsNavigationEvent is always called before onReturnHome.
    val leave = {
        viewModel.consumeKidsNavigationEvent()
        onReturnHome()
    }
    BackHandler(onBack = leave)
    // requestFocus throws if its requester is not yet attached to a composed node. runCatching
    // keeps that case from crashing the screen. With a Unit key it runs once per entry into
    // composition.
    LaunchedEffect(Unit) { runCatching { firstTabFocus.requestFocus() } }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // A blank configured URL makes the model the bundled drawable resource instead of a string
        // URL. Coil accepts either.
        AsyncImage(
            model = appConfig.kidsBackgroundUrl.ifBlank { R.drawable.bg_kids },
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // A 60% black scrim over the background keeps the white text readable on any image.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))

        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 36.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Passing empty text makes KidsChip render only the arrow. The chip also gives the
                // icon the "Back" content description.
                KidsChip(text = "", selected = false, icon = Icons.AutoMirrored.Filled.ArrowBack, onClick = leave)
                // The header uses the app language. Only the category tabs follow kidsLang.
                Text(text = Locales.string("kids", appLang), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                Spacer(modifier = Modifier.weight(1f))
                // The sleep chip is composed only when the configuration supplies a non-blank URL.
                if (appConfig.kidsSleepVideoUrl.isNotBlank()) {
                    // The localized title is resolved once per recomposition. It serves as both
                    // the chip label and the title handed to the player.
                    val sleepTitle = viewModel.getLocalizedString(R.string.sleep_mode_title)
                    KidsChip(text = sleepTitle, selected = false, icon = Icons.Default.Bedtime, onClick = {
                        viewModel.playMedia(url = appConfig.kidsSleepVideoUrl, title = sleepTitle, type = "kids")
                    })
                }
                // Changing kidsLang recomposes the tabs with new titles. The category and the
                // video filter are untouched.
                KidsChip(text = "${kidsLang.badge} · ${kidsLang.displayName}", selected = false, icon = Icons.Default.Language, onClick = { kidsLang = kidsLang.next() })
            }

            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keying by category id keeps each tab's state and focus tied to its category
                // across recompositions.
                items(KidsCategory.entries, key = { it.id }) { item ->
                    KidsChip(
                        text = item.getTitle(kidsLang),
                        selected = item == category,
                        modifier = if (item == KidsCategory.entries.first()) Modifier.focusRequester(firstTabFocus) else Modifier,
                        onClick = { category = item }
                    )
                }
            }

            // The message appears above an empty grid, which is still composed and keeps its
            // weighted space.
            if (videos.isEmpty()) {
                Text(text = Locales.string("no_content", appLang), color = Color(0xFFB0BEC5), fontSize = 16.sp)
            }
            // weight(1f) gives the grid all the height left below the header and tabs, so it
            // scrolls inside that area.
            LazyVerticalGrid(
                columns = GridCells.Fixed(5),
                modifier = Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // Item ids must be unique within the filtered list, because lazy grids reject
                // duplicate keys.
                items(videos, key = { it.id }) { item ->
                    KidsVideoCard(item = item, onClick = {
                        viewModel.playMedia(url = item.videoUrl, title = item.title, poster = item.posterUrl.ifBlank { null }, type = "kids")
                    })
                }
            }
        }
    }
}

/**
 * Draws one video as a card: a 16:9 poster, then a one-line title and the duration. The title
 * turns gold while the card holds focus.
 */
@Composable
private fun KidsVideoCard(item: KidsItem, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    // This reflects focus interactions emitted into the interaction source that is handed to
    // tvClickable below.
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(14.dp)
    // tvFocusHighlight comes before clip, so nothing it draws is cut by the rounded clip. The
    // background and thin gold border come after and follow the 14 dp shape.
    Column(
        modifier = Modifier
            .tvFocusHighlight(shape = shape, borderWidth = 2.5.dp, focusedColor = GoldPrimary, focusable = false)
            .clip(shape)
            .background(Color(0xFF0F0F16).copy(alpha = 0.88f))
            .border(1.dp, GoldBorder.copy(alpha = 0.35f), shape)
            .tvClickable(interactionSource = interactionSource, onClick = onClick)
    ) {
        // A blank poster URL becomes a null model. The dark blue placeholder background then fills
        // the 16:9 slot.
        AsyncImage(
            model = item.posterUrl.ifBlank { null },
            contentDescription = item.title,
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color(0xFF1C2A3A)),
            contentScale = ContentScale.Crop
        )
        Text(
            text = item.title,
            color = if (isFocused) GoldPrimary else Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 10.dp, end = 10.dp, top = 8.dp)
        )
        // The duration string is shown exactly as stored, without any formatting.
        Text(text = item.duration, color = Color(0xFFB0BEC5), fontSize = 12.sp, modifier = Modifier.padding(start = 10.dp, bottom = 8.dp))
    }
}

/**
 * A focusable pill: gold when selected, a white border while focused.
 */
@Composable
private fun KidsChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null
) {
    // The border's width and colour come from this chip's focus state, which is collected from the
    // same interaction source passed to tvClickable.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // RoundedCornerShape(50) means 50 percent corners, so the chip becomes a full pill at any
    // size.
    val shape = RoundedCornerShape(50)
    Row(
        modifier = modifier
            .background(if (selected) GoldPrimary.copy(alpha = 0.85f) else Color(0xFF0F0F16).copy(alpha = 0.88f), shape)
            .border(BorderStroke(if (isFocused) 2.5.dp else 1.dp, if (isFocused) Color.White else GoldBorder.copy(alpha = 0.5f)), shape)
            .tvClickable(interactionSource = interactionSource, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (icon != null) {
            // The icon gets the "Back" description only on an icon-only chip. Otherwise the text
            // beside it already labels the chip.
            Icon(icon, contentDescription = if (text.isEmpty()) "Back" else null, tint = if (selected) Color.Black else Color.White, modifier = Modifier.size(20.dp))
        }
        if (text.isNotEmpty()) {
            Text(text = text, color = if (selected) Color.Black else Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}
