package com.example.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.database.ContinueWatching
import com.example.data.model.Series
import com.example.ui.common.CinemaCard
import com.example.ui.common.goldPrimary
import com.example.ui.viewmodel.MainViewModel

/**
 * One poster of SeriesScreen's grid. A click opens the series' details; a long press hands it to
 * the screen's removal dialog. A series with an episode in continue watching shows how far that
 * episode got.
 */
@Composable
fun SeriesCard(
    series: Series,
    index: Int,
    viewModel: MainViewModel,
    continueWatchingList: List<ContinueWatching>,
    onDeleteSeries: (Series) -> Unit
) {
    val lastWatched = continueWatchingList.firstOrNull { it.seriesTitle.equals(series.title, ignoreCase = true) }
    Box(modifier = Modifier.width(140.dp).fillMaxHeight()) {
        CinemaCard(
            title = series.title,
            imageUrl = series.poster,
            onClick = { viewModel.showSeriesDetails(series) },
            onLongClick = { onDeleteSeries(series) },
            modifier = Modifier.fillMaxSize()
        )
        if (lastWatched != null && lastWatched.durationMs > 0) {
            LinearProgressIndicator(
                progress = { (lastWatched.progressMs.toFloat() / lastWatched.durationMs).coerceIn(0f, 1f) },
                modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(12.dp).height(3.dp),
                color = goldPrimary,
                trackColor = Color.DarkGray
            )
        }
    }
}
