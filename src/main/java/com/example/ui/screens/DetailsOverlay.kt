/*
 * Draws a full-screen details panel for whichever of selectedMovie or selectedSeries is set; when
 * both are set, the movie's fields come first. Title, poster and the other fields are read from
 * that subject, and favourite state is matched by title. Focus is pulled onto the first button row
 * whenever the title changes and is kept inside the panel while it is open. For a series, the
 * season chips set a local season number, and its string form indexes the episodes map of the
 * loaded series info.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.ui.common.CinemaCard
import com.example.ui.common.Locales
import com.example.ui.common.goldBorder
import com.example.ui.common.goldPrimary
import com.example.ui.viewmodel.MainViewModel

/**
 * The details of the selected movie or series, drawn over every tab; nothing while neither is
 * selected. Poster, rating, year and description, the favourite toggle and, for a movie, Play. A
 * series lists its seasons and the chosen season's episodes from get_series_info, each playing on
 * click. playMedia itself resumes from continue watching. Back or the close button closes it.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DetailsOverlay(viewModel: MainViewModel) {
    val movie by viewModel.selectedMovie.collectAsState()
    val series by viewModel.selectedSeries.collectAsState()
    val favoritesList by viewModel.favoritesList.collectAsState()
    // Collected so that playMedia finds the saved positions to resume from
    viewModel.continueWatchingList.collectAsState()
    val seriesInfo by viewModel.currentSeriesInfo.collectAsState()
    val isSeriesInfoLoading by viewModel.isSeriesInfoLoading.collectAsState()
    val seriesType by viewModel.selectedSeriesType.collectAsState()
    val lang by viewModel.language.collectAsState()

    // Copying the delegated states into locals lets the null checks below smart-cast them;
    // delegated properties cannot be smart-cast.
    val m = movie
    val s = series
    // Returning here also skips the BackHandler below, so Back goes to the content beneath
    // whenever nothing is selected.
    if (m == null && s == null) return
    val title = m?.title ?: s!!.title
    // Each field uses the elvis operator, so a movie field that is null falls back to the series'
    // value when both are selected.
    val poster = m?.poster ?: s?.poster
    val rating = m?.rating ?: s?.rating
    // A year that is null on both stays null, and the year Text below is then left out.
    val year = (m?.year ?: s?.year)?.toString()
    val description = m?.description ?: s?.description
    // Matching is by title alone, so two different items with the same title share one favourite
    // state.
    val isFavorite = favoritesList.any { it.title == title }
    // Clears whichever selection is showing, using the same movie-first rule as the fields above.
    val close = { if (m != null) viewModel.closeMovieDetails() else viewModel.closeSeriesDetails() }
    // Remembered, so the requester stays attached to the same button row across recompositions.
    val firstButton = remember { FocusRequester() }

    BackHandler(onBack = close)
    // Keyed on title, so opening another item moves focus again. requestFocus throws while the
    // requester is not yet attached to a composed node, and that exception is swallowed here.
    LaunchedEffect(title) {
        try {
            firstButton.requestFocus()
        } catch (_: Exception) {}
    }

    // The empty pointerInput makes the panel a hit target, so touches stop here instead of
    // reaching content drawn beneath it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF050505))
            .pointerInput(Unit) {}
            // The D-pad stays inside the overlay while it is open
            .focusProperties { exit = { FocusRequester.Cancel } }
            .focusGroup()
    ) {
        // The same poster, faded to 20% and cropped, fills the panel as a backdrop behind the
        // sharp poster card.
        AsyncImage(model = poster, contentDescription = null, modifier = Modifier.fillMaxSize().alpha(0.2f), contentScale = ContentScale.Crop)
        Row(modifier = Modifier.fillMaxSize().padding(28.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            AsyncImage(
                model = poster,
                contentDescription = title,
                modifier = Modifier
                    .width(190.dp)
                    .height(280.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF181822))
                    .border(1.dp, goldBorder.copy(alpha = 0.5f), RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop
            )
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(title, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The star and rating appear only for a rating that is not blank.
                    if (!rating.isNullOrBlank()) {
                        Icon(Icons.Default.Star, Locales.string("rating", lang), Modifier.size(18.dp), goldPrimary)
                        Text(rating, color = goldPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                    if (year != null) Text(year, color = Color.LightGray, fontSize = 15.sp)
                }
                if (!description.isNullOrBlank()) Text(description, color = Color.LightGray, fontSize = 14.sp, maxLines = 4)
                // A focusRequester on the Row passes the focus request to its first focusable
                // child. That child is Play for a movie and the favourite button for a series.
                Row(modifier = Modifier.focusRequester(firstButton), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    if (m != null) {
                        CategoryChipButton(Locales.string("play", lang), Icons.Default.PlayArrow, null, true) {
                            // The movie's stream_id is passed as a string, together with its
                            // section, so playMedia can identify the item.
                            viewModel.playMedia(m.stream_url, m.title, m.poster, "movie", streamId = m.stream_id.toString(), section = m.section)
                        }
                    }
                    // The label and icon follow isFavorite; the same toggleFavorite call serves
                    // both adding and removing.
                    CategoryChipButton(Locales.string(if (isFavorite) "remove_favorite" else "add_favorite", lang), if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder, null, isFavorite) {
                        // A series is saved under the same identifier SeriesScreen removes it by
                        val streamUrl = if (m != null) m.stream_url else s!!.stream_url ?: s.id ?: s.series_id
                        viewModel.toggleFavorite(title, if (m != null) "movie" else "series", poster, rating, year, description, streamUrl)
                    }
                    // Cancel calls the same close as the Back handler.
                    CategoryChipButton(Locales.string("cancel", lang), Icons.Default.Close, null, false) { close() }
                }
                if (s != null) {
                    val info = seriesInfo
                    // While loading, the spinner replaces any info already held, so a previous
                    // series' seasons are not shown.
                    if (isSeriesInfoLoading) {
                        CircularProgressIndicator(color = goldPrimary)
                    } else if (info != null) {
                        // remember(info) resets the chosen season to the first listed season
                        // whenever new info arrives, or to 1 when there are no seasons.
                        var season by remember(info) { mutableStateOf(info.seasons.firstOrNull()?.seasonNumber ?: 1) }
                        Text(Locales.string("seasons", lang), color = goldPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Keyed by seasonNumber, so season numbers must be unique. A blank
                            // name shows as S plus the number, for example S2.
                            items(info.seasons, key = { it.seasonNumber }) { item ->
                                CategoryChipButton(label = item.name.ifBlank { "S${item.seasonNumber}" }, isSelected = item.seasonNumber == season, onClick = { season = item.seasonNumber })
                            }
                        }
                        Text(Locales.string("episodes", lang), color = goldPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The episodes map is keyed by the season number as a string, so
                            // season 2 reads key "2"; a missing key gives an empty row. Each
                            // episode plays with the series title, the chosen season and its
                            // episode number, its own id as streamId and seriesType as the
                            // section. An episode's image falls back to the series poster.
                            items(info.episodes[season.toString()].orEmpty(), key = { it.id }) { episode ->
                                CinemaCard(
                                    title = "${episode.episodeNum}. ${episode.title}",
                                    imageUrl = episode.info?.movieImage ?: poster,
                                    onClick = {
                                        viewModel.playMedia(episode.streamUrl, episode.title, episode.info?.movieImage ?: poster, "series", s.title, season, episode.episodeNum, streamId = episode.id, section = seriesType)
                                    },
                                    modifier = Modifier.width(170.dp).height(100.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
