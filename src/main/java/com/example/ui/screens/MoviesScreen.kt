/*
 * Lists movies from the view model as a two-row, horizontally scrolling poster grid, with a filter
 * bar for search, All, categories, Resume and Favourites. The selected filter and the query live
 * in the view model, and this screen only shows filteredMovies. The grid is paged locally: it
 * shows 80 posters at a time and adds 80 more when the last one is composed. A new filter or query
 * resets paging and scrolls back to the start. A dialog keyed on movieToDelete removes an item
 * from Resume or Favourites through the view model.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.PlayArrow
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.R
import com.example.data.model.Movie
import com.example.ui.common.CategoryGridModal
import com.example.ui.common.CinemaCard
import com.example.ui.common.Locales
import com.example.ui.common.goldBorder
import com.example.ui.common.goldPrimary
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.Screen

/**
 * The movie counterpart of SeriesScreen: search, the All / categories / Resume / Favourites
 * filters, a paged two-row poster grid and the category picker. A click opens the movie's details;
 * a long press under Resume or Favourites asks to remove it from that list.
 */
@Composable
fun MoviesScreen(viewModel: MainViewModel) {
    // movies is read only to tell a first load, when the list is still empty, from a filter that
    // simply matched nothing.
    val movies by viewModel.movies.collectAsState()
    val isM3uLoading by viewModel.isM3uLoading.collectAsState()
    val allCategories by viewModel.allCategories.collectAsState()
    // Collected so the favourites and resume filters follow the database
    viewModel.favoritesList.collectAsState()
    viewModel.continueWatchingList.collectAsState()
    val lang by viewModel.language.collectAsState()
    val appConfig by viewModel.appConfig.collectAsState()
    val selectedCategoryId by viewModel.selectedMovieCategoryId.collectAsState()
    val movieSearchQuery by viewModel.movieSearchQuery.collectAsState()
    val filteredMovies by viewModel.filteredMovies.collectAsState()

    // Opens CategoryGridModal, which is drawn last in the Box so it sits over the grid.
    var showCategoryModal by remember { mutableStateOf(false) }
    // The number of filteredMovies handed to the grid. It grows in steps of 80.
    var pageLimit by remember { mutableStateOf(80) }
    // While this is non-null, the confirmation dialog is shown for that movie.
    var movieToDelete by remember { mutableStateOf<Movie?>(null) }
    val gridState = rememberLazyGridState()
    // "ALL", "RESUME" and "FAVORITE" are filters of their own rather than entries in
    // allCategories.
    val builtIn = selectedCategoryId == "ALL" || selectedCategoryId == "RESUME" || selectedCategoryId == "FAVORITE"

    // System Back always goes to HOME, the same as the on-screen back button.
    BackHandler { viewModel.navigateTo(Screen.HOME) }

    // A new category or query starts again from the first page
    LaunchedEffect(selectedCategoryId, movieSearchQuery) {
        // Runs on entry and whenever the category or query changes, so each new list starts with
        // 80 items shown.
        pageLimit = 80
        // Any exception from scrollToItem is dropped. The page reset above has already been
        // applied by then.
        try {
            gridState.scrollToItem(0)
        } catch (_: Exception) {}
    }

    // Keeps only categories of type "movies" and drops repeats by trimmed id, so " 12" and "12"
    // count as one and the first is kept. The list is recomputed only when allCategories changes.
    val movieCategories = remember(allCategories) { allCategories.filter { it.type == "movies" }.distinctBy { it.id.trim() } }

    movieToDelete?.let { m ->
        AlertDialog(
            onDismissRequest = { movieToDelete = null },
            title = { Text(Locales.string("confirmation", lang), color = goldPrimary, fontWeight = FontWeight.Bold) },
            text = {
                val message = if (selectedCategoryId == "FAVORITE") {
                    // Only this favourites message is chosen inline by language code: "ar", "fr",
                    // or English for anything else.
                    if (lang == "ar") "هل تريد حذف هذا الفيلم من المفضلة؟" else if (lang == "fr") "Voulez-vous supprimer ce film des favoris ?" else "Do you want to remove this movie from favorites?"
                } else {
                    Locales.string("delete_resume_movie_msg", lang)
                }
                Text(message, color = Color.White, fontSize = 15.sp)
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (selectedCategoryId == "FAVORITE") {
                            // Under FAVORITE the dialog offers removal, and removal goes through
                            // toggleFavorite with the movie's own fields.
                            viewModel.toggleFavorite(m.title, "movie", m.poster, m.rating, m.year?.toString(), m.description, m.stream_url)
                        } else {
                            // Resume entries are keyed by stream_url, falling back to the movie id
                            // when the URL is null.
                            viewModel.removeContinueWatchingItem(m.stream_url ?: m.id, m.title)
                        }
                        movieToDelete = null
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = goldPrimary)
                ) { Text(Locales.string("yes", lang), fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { movieToDelete = null }, colors = ButtonDefaults.textButtonColors(contentColor = Color.LightGray)) {
                    Text(Locales.string("no", lang))
                }
            },
            containerColor = Color(0xFF181822)
        )
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Uses moviesBackgroundUrl when it is not blank, else backgroundUrl when it is neither
        // null nor blank, else the bundled bg_cinema. The result is remembered per appConfig.
        val bgModel = remember(appConfig) { appConfig.moviesBackgroundUrl.takeIf { it.isNotBlank() } ?: appConfig.backgroundUrl.takeIf { !it.isNullOrBlank() } ?: R.drawable.bg_cinema }
        AsyncImage(model = bgModel, contentDescription = "Movies Screen Background", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f)))

        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 2.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The IconButton and focusable share one interaction source, so isBackFocused
                // follows focus and drives the gold fill, border and icon tint.
                val backInteractionSource = remember { MutableInteractionSource() }
                val isBackFocused by backInteractionSource.collectIsFocusedAsState()
                IconButton(
                    onClick = { viewModel.navigateTo(Screen.HOME) },
                    modifier = Modifier
                        .size(38.dp)
                        .background(if (isBackFocused) goldPrimary.copy(alpha = 0.2f) else Color(0xFF181822), RoundedCornerShape(20.dp))
                        .border(if (isBackFocused) BorderStroke(2.dp, goldPrimary) else BorderStroke(1.dp, goldBorder.copy(alpha = 0.4f)), RoundedCornerShape(20.dp))
                        .focusable(interactionSource = backInteractionSource),
                    interactionSource = backInteractionSource
                ) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, Locales.string("cancel", lang), Modifier.size(18.dp), if (isBackFocused) goldPrimary else Color.White)
                }
                // The series search bar is reused here. The query and its clearing go through the
                // movie-specific view model calls.
                SeriesSearchBar(
                    query = movieSearchQuery,
                    onQueryChange = { viewModel.onMovieSearchQueryChanged(it) },
                    onClear = { viewModel.clearMovieSearch() },
                    lang = lang,
                    modifier = Modifier.width(220.dp).height(50.dp),
                    placeholder = Locales.string("search_movies", lang)
                )
                CategoryChipButton(Locales.string("all", lang), Icons.Default.GridView, null, selectedCategoryId == "ALL") { viewModel.selectMovieCategory("ALL") }
                // A real category is named by matching either its id or its remote_category_id. An
                // id not in the list shows as the raw id. A built-in filter shows the generic
                // "categories" label.
                val activeCategoryName = if (builtIn) Locales.string("categories", lang) else
                    movieCategories.find { it.id == selectedCategoryId || it.remote_category_id == selectedCategoryId }?.name ?: selectedCategoryId
                // The dropdown chip is highlighted only when a real category is selected. Tapping
                // it opens the modal rather than changing the filter.
                CategoryChipButton(activeCategoryName, Icons.Default.GridView, Icons.Default.ArrowDropDown, !builtIn) { showCategoryModal = true }
                CategoryChipButton(Locales.string("resume", lang), Icons.Default.PlayArrow, null, selectedCategoryId == "RESUME") { viewModel.selectMovieCategory("RESUME") }
                CategoryChipButton(Locales.string("favorites", lang), Icons.Default.Favorite, null, selectedCategoryId == "FAVORITE") { viewModel.selectMovieCategory("FAVORITE") }
                // weight(1f) gives the scrolling chip row whatever width remains after the fixed
                // controls.
                LazyRow(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The chip's selection uses the same id-or-remote-id match as the label above,
                    // but selecting always sends the local id.
                    items(movieCategories, key = { it.id }) { category ->
                        CategoryChipButton(
                            label = category.name,
                            isSelected = selectedCategoryId == category.id || selectedCategoryId == category.remote_category_id,
                            onClick = { viewModel.selectMovieCategory(category.id) }
                        )
                    }
                }
            }

            // The spinner appears only on a load with nothing to show yet. Once any movie has
            // arrived, the grid or the empty message is drawn even while loading continues.
            if (isM3uLoading && movies.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = goldPrimary) }
            } else if (filteredMovies.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Resume and Favourites have their own empty texts. Every real category and
                    // any search with no result share "empty_category".
                    val emptyMsg = when (selectedCategoryId) {
                        "RESUME" -> Locales.string("empty_resume_movies", lang)
                        "FAVORITE" -> Locales.string("empty_fav_movies", lang)
                        else -> Locales.string("empty_category", lang)
                    }
                    Text(emptyMsg, color = Color.Gray, fontSize = 14.sp)
                }
            } else {
                // For example, with 200 filtered movies this yields 80, then 160, then 200,
                // because take stops at the list size.
                val visibleMovies = remember(filteredMovies, pageLimit) { filteredMovies.take(pageLimit) }
                // GridCells.Fixed(2) gives exactly two rows, and the grid scrolls sideways.
                // weight(1f) fills the height left under the filter bar.
                LazyHorizontalGrid(
                    rows = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize().weight(1f),
                    state = gridState,
                    contentPadding = PaddingValues(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Adding the index to the key keeps keys unique even when the same id appears
                    // twice in the list.
                    itemsIndexed(visibleMovies, key = { index, m -> "${m.id}_$index" }) { index, m ->
                        // The next page is added once the last card of this one is composed
                        if (index == visibleMovies.size - 1 && pageLimit < filteredMovies.size) {
                            // Keyed by pageLimit, this effect fires once per page. With 200
                            // movies, index 79 raises the limit to 160 and index 159 raises it to
                            // 240. The list then takes only 200, and the size check stops any
                            // further growth.
                            LaunchedEffect(pageLimit) { pageLimit += 80 }
                        }
                        // Long press is wired only under RESUME and FAVORITE. In every other
                        // filter it is null, so only the click that opens details applies.
                        CinemaCard(
                            title = m.title,
                            imageUrl = m.poster,
                            onClick = { viewModel.showMovieDetails(m) },
                            onLongClick = if (selectedCategoryId == "RESUME" || selectedCategoryId == "FAVORITE") ({ movieToDelete = m }) else null,
                            modifier = Modifier.width(140.dp).fillMaxHeight()
                        )
                    }
                }
            }
        }

        // Picking a category in the modal calls selectMovieCategory, which restarts paging through
        // the effect above. The dismiss callback only hides the modal.
        if (showCategoryModal) {
            CategoryGridModal(
                Locales.string("movies", lang) + " - " + Locales.string("categories", lang),
                movieCategories,
                selectedCategoryId,
                { catId -> viewModel.selectMovieCategory(catId) },
                { showCategoryModal = false },
                lang
            )
        }
    }
}
