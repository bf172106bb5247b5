/*
 * Shows the view model's favourites as an adaptive grid of cards, or a centred no-content message
 * when the list is empty. Each card hands its favourite straight back to the view model. For the
 * long-press toggle, it passes every stored field unchanged, so the toggle call gets the same
 * values the favourite was saved with.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.common.CinemaCard
import com.example.ui.common.Locales
import com.example.ui.viewmodel.MainViewModel

/**
 * The saved favourites, movies and series alike, under MainCinemaLayout's title bar. A click opens
 * one through showFavoriteDetails; a long press removes it through toggleFavorite.
 */
@Composable
fun FavoritesScreen(viewModel: MainViewModel) {
    val favoritesList by viewModel.favoritesList.collectAsState()
    val lang by viewModel.language.collectAsState()

    // Returning early means the grid is never composed for an empty list.
    if (favoritesList.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(Locales.string("no_content", lang), color = Color.Gray, fontSize = 14.sp)
        }
        return
    }
    // Adaptive fits as many columns of at least 140dp as the width allows. On a 600dp width, the
    // 32dp of padding leaves 568dp, and (568 + 12) / (140 + 12) gives 3 columns that share the
    // spare width.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(140.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Keyed by title, so two favourites with the same title would be duplicate keys, which the
        // grid rejects; DetailsOverlay also treats the title as a favourite's identity.
        items(favoritesList, key = { it.title }) { fav ->
            CinemaCard(
                title = fav.title,
                imageUrl = fav.imageUrl,
                onClick = { viewModel.showFavoriteDetails(fav) },
                onLongClick = { viewModel.toggleFavorite(fav.title, fav.type, fav.imageUrl, fav.rating, fav.year, fav.description, fav.streamUrl) },
                modifier = Modifier.height(210.dp)
            )
        }
    }
}
