/*
 * Renders the series browsing screen for a focus-driven TV layout. It collects its state from
 * MainViewModel flows and shows the view model's filteredSeries as given, without filtering it
 * here; the selected category id and search query are changed only through view-model calls. The
 * header row holds a back button, a search bar, three fixed chips for the "ALL", "RESUME" and
 * "FAVORITE" selections, a dropdown chip that opens a category modal, and a scrollable row of
 * category chips. Below it sits a spinner, an empty message, or a two-row horizontal grid paged 80
 * items at a time. A SeriesCard delete callback sets seriesToDelete, which opens a confirmation
 * dialog.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.example.R
import com.example.data.model.Series
import com.example.ui.common.CategoryGridModal
import com.example.ui.common.goldBorder
import com.example.ui.common.goldPrimary
import com.example.ui.common.tvClickable
import com.example.ui.common.Locales
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.Screen

/**
 * Dark background shared by the unselected chips, the unfocused search bar, the unfocused back
 * button and the dialog container.
 */
private val DarkSurface = Color(0xFF181822)

/**
 * Screen entry point; every piece of local state below is reset when the composable leaves
 * composition.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun SeriesScreen(viewModel: MainViewModel) {
    val seriesList by viewModel.series.collectAsState()
    val isM3uLoading by viewModel.isM3uLoading.collectAsState()
    val allCategories by viewModel.allCategories.collectAsState()
    val favoritesList by viewModel.favoritesList.collectAsState()
    val continueWatchingList by viewModel.continueWatchingList.collectAsState()
    val lang by viewModel.language.collectAsState()
    val appConfig by viewModel.appConfig.collectAsState()

    // Holds either a real category id or remote_category_id, or one of the sentinel strings "ALL",
    // "RESUME" and "FAVORITE", which have no entry in the category list.
    val selectedCategoryId by viewModel.selectedSeriesCategoryId.collectAsState()
    val seriesSearchQuery by viewModel.seriesSearchQuery.collectAsState()
    val filteredSeries by viewModel.filteredSeries.collectAsState()

    var showCategoryModal by remember { mutableStateOf(false) }
    // Number of filteredSeries items handed to the grid: it starts at 80, grows by 80 as the end
    // is reached, and goes back to 80 when the category or the query changes.
    var pageLimit by remember { mutableStateOf(80) }
    // A non-null value shows the confirmation dialog; it is set by a SeriesCard callback and
    // cleared on confirm, on dismiss and by the No button.
    var seriesToDelete by remember { mutableStateOf<Series?>(null) }

    val categoryListState = rememberLazyListState()
    val gridState = rememberLazyGridState()
    val focusManager = androidx.compose.ui.platform.LocalFocusManager.current
    val keyboardController = androidx.compose.ui.platform.LocalSoftwareKeyboardController.current

    // System back always goes to HOME, even when the category modal or the delete dialog is open.
    BackHandler {
        viewModel.navigateTo(Screen.HOME)
    }

    // Restarts whenever the category or the query changes, so each new result starts on its first
    // page, scrolled to the start. Any exception from scrollToItem is swallowed, including
    // cancellation when the keys change again mid-scroll.
    LaunchedEffect(selectedCategoryId, seriesSearchQuery) {
        pageLimit = 80
        try {
            gridState.scrollToItem(0)
        } catch (_: Exception) {}
    }

    // Sanitize series categories
    val sanitizedMasterSeriesCategories = remember(allCategories) {
        // Keeps only "series" categories and drops later entries whose trimmed id repeats, so ids
        // "12" and "12 " keep only the first. Distinct trimmed ids also give distinct raw ids,
        // which the LazyRow below relies on as keys. The result is recomputed only when
        // allCategories changes.
        allCategories
            .filter { it.type == "series" }
            .distinctBy { it.id.trim() }
    }

    // Auto-scroll to selected category
    LaunchedEffect(selectedCategoryId) {
        // The sentinel selections have no chip in the scrollable row, so there is nothing to
        // scroll to.
        if (selectedCategoryId != "ALL" && selectedCategoryId != "RESUME" && selectedCategoryId != "FAVORITE") {
            // The selection may hold either id form, so both are matched. The row's items are
            // exactly this list, so the list index is also the LazyRow item index; -1 means no
            // match and no scroll.
            val index = sanitizedMasterSeriesCategories.indexOfFirst {
                it.id == selectedCategoryId || it.remote_category_id == selectedCategoryId
            }
            if (index >= 0) {
                try {
                    categoryListState.animateScrollToItem(index)
                } catch (_: Exception) {}
            }
        }
    }

    // One dialog serves two removal paths, chosen by the current selection: favorites when
    // "FAVORITE" is selected, and continue-watching for any other selection.
    if (seriesToDelete != null) {
        AlertDialog(
            onDismissRequest = { seriesToDelete = null },
            title = { Text(Locales.string("confirmation", lang), color = goldPrimary, fontWeight = FontWeight.Bold) },
            text = {
                val message = if (selectedCategoryId == "FAVORITE") {
                    // The favorites wording is chosen inline for "ar" and "fr", with English for
                    // any other language, rather than taken from Locales.
                    if (lang == "ar") "هل تريد حذف هذا المسلسل من المفضلة؟" else if (lang == "fr") "Voulez-vous supprimer cette série des favoris ?" else "Do you want to remove this series from favorites?"
                } else {
                    Locales.string("delete_resume_series_msg", lang)
                }
                Text(message, color = Color.White, fontSize = 15.sp)
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (selectedCategoryId == "FAVORITE") {
                            // Removes the series through toggleFavorite with the series' own
                            // fields. The identifier passed falls back from stream_url to id to
                            // series_id and can still be null.
                            val s = seriesToDelete!!
                            viewModel.toggleFavorite(
                                s.title,
                                "series",
                                s.poster,
                                s.rating,
                                s.year?.toString(),
                                s.description,
                                s.stream_url ?: s.id ?: s.series_id
                            )
                        } else {
                            // Uses the same fallback chain but ends in an empty string, so the id
                            // is never null. For example, stream_url null and id "55" gives "55".
                            val s = seriesToDelete!!
                            viewModel.removeContinueWatchingItem(s.stream_url ?: s.id ?: s.series_id ?: "", s.title)
                        }
                        seriesToDelete = null
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = goldPrimary)
                ) {
                    Text(Locales.string("yes", lang), fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { seriesToDelete = null },
                    colors = ButtonDefaults.textButtonColors(contentColor = Color.LightGray)
                ) {
                    Text(Locales.string("no", lang))
                }
            },
            containerColor = DarkSurface
        )
    }

    val context = LocalContext.current

    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // Background image
        val bgModel = remember(appConfig) { appConfig.seriesBackgroundUrl.takeIf { !it.isNullOrBlank() } ?: appConfig.backgroundUrl.takeIf { !it.isNullOrBlank() } ?: R.drawable.bg_cinema }
        // The model is seriesBackgroundUrl if it is not blank, else backgroundUrl if not blank,
        // else the bundled bg_cinema drawable. Coil accepts both a String and a drawable resource
        // id. The value is remembered per appConfig.
        AsyncImage(
            model = bgModel,
            contentDescription = "Series Screen Background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Darkening scrim
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.55f))
        )

        // Header row first, then the content area. The content uses weight(1f) so it fills
        // whatever height the header leaves.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 12.dp, top = 2.dp, end = 12.dp, bottom = 2.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Dynamic Categories Row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Return button
                val navBtnInteractionSource = remember { MutableInteractionSource() }
                // Focus on the back button drives its scale, its colours and its zIndex.
                val isBackBtnFocused by navBtnInteractionSource.collectIsFocusedAsState()
                // Grows to 1.1 while focused. The raised zIndex below lets the enlarged button
                // draw over its neighbours in the row.
                val backBtnScale by androidx.compose.animation.core.animateFloatAsState(
                    targetValue = if (isBackBtnFocused) 1.1f else 1.0f,
                    animationSpec = androidx.compose.animation.core.spring(
                        dampingRatio = 0.8f,
                        stiffness = 350f
                    ),
                    label = "series_back_btn_scale"
                )

                // The same interaction source is given to both focusable and IconButton, so focus
                // from either one is reflected in isBackBtnFocused.
                IconButton(
                    onClick = { viewModel.navigateTo(Screen.HOME) },
                    modifier = Modifier
                        .size(38.dp)
                        .scale(backBtnScale)
                        .zIndex(if (isBackBtnFocused) 10f else 1f)
                        .background(
                            if (isBackBtnFocused) goldPrimary.copy(alpha = 0.2f) else DarkSurface,
                            RoundedCornerShape(20.dp)
                        )
                        .border(
                            if (isBackBtnFocused) BorderStroke(2.dp, goldPrimary) else BorderStroke(1.dp, goldBorder.copy(alpha = 0.4f)),
                            RoundedCornerShape(20.dp)
                        )
                        .focusable(interactionSource = navBtnInteractionSource),
                    interactionSource = navBtnInteractionSource
                ) {
                    // The description reuses the "cancel" string while the icon itself is a back
                    // arrow.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = Locales.string("cancel", lang),
                        modifier = Modifier.size(18.dp),
                        tint = if (isBackBtnFocused) goldPrimary else Color.White
                    )
                }

                // Series Search Bar
                com.example.ui.screens.SeriesSearchBar(
                    query = seriesSearchQuery,
                    onQueryChange = { viewModel.onSeriesSearchQueryChanged(it) },
                    onClear = {
                        viewModel.clearSeriesSearch()
                    },
                    lang = lang,
                    modifier = Modifier
                        .width(220.dp)
                        .height(50.dp)
                )

                // "All" Button
                CategoryChipButton(
                    label = Locales.string("all", lang),
                    icon = Icons.Default.GridView,
                    trailingIcon = null,
                    isSelected = selectedCategoryId == "ALL",
                    onClick = { viewModel.selectSeriesCategory("ALL") }
                )

                // Category View Dropdown button
                val activeCategoryName = if (selectedCategoryId == "ALL" || selectedCategoryId == "RESUME" || selectedCategoryId == "FAVORITE") {
                    // Sentinel selections show the generic "categories" label on the dropdown
                    // chip.
                    Locales.string("categories", lang)
                } else {
                    // Shows the matching category's name. If the id is not found, for example
                    // while categories are still loading, the raw id is shown instead.
                    sanitizedMasterSeriesCategories.find { it.id == selectedCategoryId || it.remote_category_id == selectedCategoryId }?.name ?: selectedCategoryId
                }
                // Counts as selected only for a real category. Tapping it opens the modal rather
                // than changing the selection.
                CategoryChipButton(
                    label = activeCategoryName,
                    icon = Icons.Default.GridView,
                    trailingIcon = Icons.Default.ArrowDropDown,
                    isSelected = selectedCategoryId != "ALL" && selectedCategoryId != "RESUME" && selectedCategoryId != "FAVORITE",
                    onClick = { showCategoryModal = true }
                )

                // Resume Button
                CategoryChipButton(
                    label = Locales.string("resume", lang),
                    icon = Icons.Default.PlayArrow,
                    trailingIcon = null,
                    isSelected = selectedCategoryId == "RESUME",
                    onClick = { viewModel.selectSeriesCategory("RESUME") }
                )

                // Favorites Button
                CategoryChipButton(
                    label = Locales.string("favorites", lang),
                    icon = Icons.Default.Favorite,
                    trailingIcon = null,
                    isSelected = selectedCategoryId == "FAVORITE",
                    onClick = { viewModel.selectSeriesCategory("FAVORITE") }
                )

                // Horizontal scrollable category options
                LazyRow(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    state = categoryListState,
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Keys are unique because of the trimmed-id dedup above. Tapping always sends
                    // category.id, even when the selection was matched through remote_category_id.
                    items(sanitizedMasterSeriesCategories, key = { it.id }) { category ->
                        CategoryChipButton(
                            label = category.name,
                            isSelected = selectedCategoryId == category.id || selectedCategoryId == category.remote_category_id,
                            onClick = { viewModel.selectSeriesCategory(category.id) }
                        )
                    }
                }
            }

            // The spinner appears only while loading with no series yet. If series are already
            // present during a reload, the existing content stays on screen.
            if (isM3uLoading && seriesList.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = goldPrimary)
                }
            } else if (filteredSeries.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // RESUME and FAVORITE have their own empty texts; "ALL" and real categories
                    // share the generic one.
                    val emptyMsg = when (selectedCategoryId) {
                        "RESUME" -> Locales.string("empty_resume_series", lang)
                        "FAVORITE" -> Locales.string("empty_fav_series", lang)
                        else -> Locales.string("empty_category", lang)
                    }
                    Text(emptyMsg, color = Color.Gray, fontSize = 14.sp)
                }
            } else {
                // take returns the whole list when it is shorter than pageLimit. The slice is
                // rebuilt only when the source list or the limit changes.
                val visibleSeries = remember(filteredSeries, pageLimit) { filteredSeries.take(pageLimit) }
                // Two fixed rows that scroll sideways, so items fill column by column: index 0 on
                // top, index 1 below it, index 2 in the next column.
                LazyHorizontalGrid(
                    rows = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize().weight(1f),
                    state = gridState,
                    contentPadding = PaddingValues(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The index suffix keeps keys unique even when series share an id or have
                    // none. For example, two items with id "42" at positions 0 and 7 get "42_0"
                    // and "42_7".
                    itemsIndexed(
                        items = visibleSeries,
                        key = { index, s -> "${s.id ?: s.series_id ?: ""}_$index" }
                    ) { index, s ->
                        // Load the next page once the last visible item is composed
                        if (index == visibleSeries.size - 1 && pageLimit < filteredSeries.size) {
                            // Runs once for each pageLimit value because the effect is keyed on
                            // it. With 200 results: index 79 is composed and the limit goes to
                            // 160; index 159 and it goes to 240; the slice is then all 200, and
                            // 240 ≥ 200 stops further growth.
                            LaunchedEffect(pageLimit) { pageLimit += 80 }
                        }
                        // The delete callback only stores the series; removal happens after
                        // confirmation in the dialog above.
                        SeriesCard(
                            series = s,
                            index = index,
                            viewModel = viewModel,
                            continueWatchingList = continueWatchingList,
                            onDeleteSeries = { seriesToDelete = it }
                        )
                    }
                }
            }
        }

        // Overlay modal
        if (showCategoryModal) {
            // The modal is declared last inside the Box, so it draws over the background, the
            // header and the grid.
            val title = Locales.string("series", lang) + " - " + Locales.string("categories", lang)
            // Picking a category goes straight to selectSeriesCategory. The dismiss callback is
            // the only place here that sets showCategoryModal back to false.
            CategoryGridModal(
                title,
                sanitizedMasterSeriesCategories,
                selectedCategoryId,
                { catId ->
                    viewModel.selectSeriesCategory(catId)
                },
                { showCategoryModal = false },
                lang
            )
        }
    }
}

/**
 * Pill-shaped chip used both for the fixed chips and for each category. Its styling depends on two
 * separate states: isSelected, passed by the caller, and focus, tracked internally.
 */
@Composable
internal fun CategoryChipButton(
    label: String,
    icon: androidx.compose.ui.graphics.vector.ImageVector? = null,
    trailingIcon: androidx.compose.ui.graphics.vector.ImageVector? = null,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Passed to tvClickable so focus changes on the chip reach isFocused.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Grows to 1.05 while focused, a smaller step than the back button's 1.1.
    val scale by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (isFocused) 1.05f else 1.0f,
        animationSpec = androidx.compose.animation.core.spring(
            dampingRatio = 0.8f,
            stiffness = 350f
        ),
        label = "series_cat_chip_scale"
    )

    // The background shows selection only; focus is shown through the text colour and the border.
    val bg = if (isSelected) goldPrimary else DarkSurface
    // Selection wins over focus, giving black text on the gold fill. Focus alone turns the text
    // gold, and neither state gives light gray.
    val txt = when {
        isSelected -> Color.Black
        isFocused -> goldPrimary
        else -> Color.LightGray
    }
    // Gold for either state. When focused, the modifier below replaces this with a thicker 2.5 dp
    // gold stroke, so brd only sets the colour of the 1 dp border.
    val brd = when {
        isFocused -> goldPrimary
        isSelected -> goldPrimary
        else -> goldBorder.copy(alpha = 0.3f)
    }
    // clip comes before background so the fill is rounded. Padding comes after tvClickable, so the
    // padded area is part of the click target. zIndex 15 keeps a scaled focused chip above its
    // neighbours.
    Box(
        modifier = Modifier
            .height(38.dp)
            .scale(scale)
            .zIndex(if (isFocused) 15f else 1f)
            .clip(RoundedCornerShape(20.dp))
            .background(bg)
            .border(
                if (isFocused) BorderStroke(2.5.dp, goldPrimary) else BorderStroke(1.dp, brd),
                RoundedCornerShape(20.dp)
            )
            .tvClickable(
                interactionSource,
                onClick = onClick
            )
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The leading icon is optional. When shown, it repeats the label as its content
            // description.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = label,
                    modifier = Modifier.size(15.dp),
                    tint = txt
                )
            }
            // Bold when either selected or focused, otherwise medium weight.
            Text(
                text = label,
                color = txt,
                fontSize = 12.sp,
                fontWeight = if (isSelected || isFocused) FontWeight.Bold else FontWeight.Medium
            )
            // The trailing icon is decorative, so it has no content description.
            if (trailingIcon != null) {
                Icon(
                    imageVector = trailingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = txt
                )
            }
        }
    }
}

/**
 * Controlled single-line field: it shows query and reports each edit through onQueryChange. The
 * placeholder default is resolved from lang when the caller does not pass one.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
internal fun SeriesSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
    lang: String,
    modifier: Modifier = Modifier,
    placeholder: String = Locales.string("search_series", lang),
) {
    // Also used by the search action, which hides the keyboard and clears focus when the user
    // submits.
    val keyboardController = androidx.compose.ui.platform.LocalSoftwareKeyboardController.current
    val focusManager = androidx.compose.ui.platform.LocalFocusManager.current
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Opens the soft keyboard each time the field gains focus, which matters for remote or D-pad
    // navigation where focus does not raise it automatically.
    LaunchedEffect(isFocused) {
        if (isFocused) {
            keyboardController?.show()
        }
    }

    // Same 1.05 focus scale and spring settings as the category chips.
    val scale by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (isFocused) 1.05f else 1.0f,
        animationSpec = androidx.compose.animation.core.spring(
            dampingRatio = 0.8f,
            stiffness = 350f
        ),
        label = "series_search_scale"
    )

    // A border modifier is drawn on top of the field's own outline colours, so a focused field
    // shows both the 2.5 dp gold border and the gold outline. zIndex 10 keeps the scaled field
    // above the adjacent chips.
    androidx.compose.material3.OutlinedTextField(
        value = query,
        onValueChange = { onQueryChange(it) },
        modifier = modifier
            .scale(scale)
            .zIndex(if (isFocused) 10f else 1f)
            .border(
                width = if (isFocused) 2.5.dp else 1.dp,
                color = if (isFocused) goldPrimary else goldBorder.copy(alpha = 0.35f),
                shape = RoundedCornerShape(22.dp)
            ),
        readOnly = false,
        interactionSource = interactionSource,
        textStyle = androidx.compose.ui.text.TextStyle(
            color = Color.White,
            fontSize = 15.sp,
            textAlign = androidx.compose.ui.text.style.TextAlign.Start
        ),
        placeholder = {
            Text(
                text = placeholder,
                color = if (isFocused) Color.White.copy(alpha = 0.9f) else Color.LightGray,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
            )
        },
        leadingIcon = {
            Icon(Icons.Default.Search, "Search", modifier = Modifier.size(18.dp), tint = if (isFocused) goldPrimary else Color.LightGray)
        },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // The clear button appears only while the query is non-empty and leaves clearing
                // to the caller's onClear.
                IconButton(onClick = onClear, modifier = Modifier.size(24.dp)) {
                    Icon(Icons.Default.Close, "Clear", modifier = Modifier.size(16.dp), tint = if (isFocused) goldPrimary else Color.LightGray)
                }
            }
        },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { keyboardController?.hide(); focusManager.clearFocus() }),
        shape = RoundedCornerShape(22.dp),
        colors = androidx.compose.material3.OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedContainerColor = goldPrimary.copy(alpha = 0.15f),
            unfocusedContainerColor = DarkSurface,
            cursorColor = goldPrimary,
            focusedBorderColor = goldPrimary,
            unfocusedBorderColor = goldBorder.copy(alpha = 0.4f),
            focusedPlaceholderColor = Color.White.copy(alpha = 0.9f),
            unfocusedPlaceholderColor = Color.LightGray
        )
    )
}
