/*
 * Shows a radio browser driven by a view model. The view model's flows (countries, location nodes,
 * stations, current station and map target) are collected as state, and taps call back into the
 * view model, which updates those flows. The screen itself holds only the playback label, which a
 * player listener fills. The stream follows currentStation through an effect. Nodes are placed
 * around the target by a linear mapping from degrees to dp, so zooming spreads them apart or draws
 * them together. rememberRadioPlayer gives one player per screen and releases it when the screen
 * leaves.
 */
package com.example.ui.screens.radio

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.model.RadioPlaybackState
import com.example.ui.common.DarkBackground
import com.example.ui.common.GoldPrimary
import com.example.ui.common.SurfaceGray
import com.example.ui.viewmodel.RadioMapViewModel
import kotlin.math.pow

/** One ExoPlayer for the radio screen, released when the screen leaves. */
@Composable
internal fun rememberRadioPlayer(): ExoPlayer {
    val context = LocalContext.current
    // remember keeps the same player across recompositions, and keying the effect on it runs
    // release exactly once, when this composable leaves the composition.
    val player = remember { ExoPlayer.Builder(context).build() }
    DisposableEffect(player) { onDispose { player.release() } }
    return player
}

/**
 * Order matters: an error wins over everything, and buffering is checked before isPlaying. For
 * example, after pause() a loaded stream sits in STATE_READY with isPlaying false, so it maps to
 * PAUSED; STATE_IDLE and STATE_ENDED both fall through to IDLE.
 */
private fun radioPlaybackState(player: Player) = when {
    player.playerError != null -> RadioPlaybackState.ERROR
    player.playbackState == Player.STATE_BUFFERING -> RadioPlaybackState.BUFFERING
    player.isPlaying -> RadioPlaybackState.PLAYING
    player.playbackState == Player.STATE_READY -> RadioPlaybackState.PAUSED
    else -> RadioPlaybackState.IDLE
}

/**
 * Country picker, the location nodes drawn around the view model's map target, the country's
 * stations and a player bar. The player gets the current station's stream; it starts only from
 * the play button, and a station picked while playing plays at once.
 */
@Composable
internal fun RadioMapContent(radioViewModel: RadioMapViewModel, onReturnHome: () -> Unit, player: ExoPlayer) {
    val countries by radioViewModel.countries.collectAsState()
    val selectedCountry by radioViewModel.selectedCountry.collectAsState()
    val nodes by radioViewModel.locationNodes.collectAsState()
    val stations by radioViewModel.stations.collectAsState()
    val selectedNode by radioViewModel.selectedNode.collectAsState()
    val currentStation by radioViewModel.currentStation.collectAsState()
    val lat by radioViewModel.mapTargetLat.collectAsState()
    val lng by radioViewModel.mapTargetLng.collectAsState()
    val zoom by radioViewModel.mapTargetZoom.collectAsState()
    // Starts at IDLE each time the content enters the composition, and only the listener below
    // changes it.
    var playbackState by remember { mutableStateOf(RadioPlaybackState.IDLE) }

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                // The state is recomputed from the player's current fields on every batch of
                // events, not from the events themselves, so the label always matches the player.
                playbackState = radioPlaybackState(player)
            }
        }
        player.addListener(listener)
        // Removing the listener on dispose stops the player from writing into state that belongs
        // to a composition that is gone.
        onDispose { player.removeListener(listener) }
    }
    LaunchedEffect(currentStation) {
        // With no current station the effect stops here, and the player keeps whatever item it
        // had.
        val station = currentStation ?: return@LaunchedEffect
        player.setMediaItem(MediaItem.fromUri(station.streamUrl))
        // setMediaItem replaces the stream. prepare runs only when play was already requested, so
        // a station chosen while playing loads and plays at once. A paused player waits for the
        // play button to prepare it.
        if (player.playWhenReady) player.prepare()
    }
    // Previous/next walk the country's station list and wrap around at its ends.
    fun step(by: Int) {
        if (stations.isEmpty()) return
        // indexOf uses the station type's equality and returns -1 when no station is current, so
        // step(1) then picks the first station.
        val index = stations.indexOf(currentStation)
        // floorMod keeps the index in range when the sum is negative. With 5 stations, stepping
        // back from index 0 gives floorMod(-1, 5) = 4, the last station; stepping forward from 4
        // gives 0.
        radioViewModel.selectStation(stations[Math.floorMod(index + by, stations.size)])
    }

    Column(Modifier.fillMaxSize().background(DarkBackground).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onReturnHome, content = ComposableSingletonsRadioMapScreen.returnHomeIcon)
            Text("Radio", color = GoldPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            countries.forEach { country ->
                TextButton(onClick = { radioViewModel.selectCountry(country) }) {
                    Text(country, color = if (country == selectedCountry) GoldPrimary else Color.White)
                }
            }
        }
        Row(Modifier.weight(1f).padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Plain map: degrees to dp at 256 dp per 360 degrees at zoom 0, centred on the target.
            BoxWithConstraints(Modifier.weight(1.6f).fillMaxHeight().background(Color(0xFF0B2233), RoundedCornerShape(8.dp)).clipToBounds()) {
                // Gives dp per degree: about 0.71 at zoom 0 and 2048/360 ≈ 5.69 at zoom 3. At zoom
                // 3, a node 10° east and 5° north of the target lands about 57 dp right of the
                // centre and 28 dp above it. The 6 dp shifts centre the 12 dp dot on that point,
                // and latitude is subtracted because y grows downward.
                val scale = 256.0 * 2.0.pow(zoom.toDouble()) / 360.0
                nodes.forEach { node ->
                    val selected = node.id == selectedNode?.id
                    Box(
                        Modifier
                            .offset(maxWidth / 2 + ((node.lng - lng) * scale - 6).dp, maxHeight / 2 - ((node.lat - lat) * scale + 6).dp)
                            .size(12.dp)
                            .background(if (selected) GoldPrimary else Color.White, CircleShape)
                            .semantics { contentDescription = node.name }
                            .clickable { radioViewModel.selectLocationNode(node) }
                    )
                }
                Text(selectedNode?.name ?: "", color = Color.White, modifier = Modifier.align(Alignment.BottomStart).padding(8.dp))
                Row(Modifier.align(Alignment.BottomEnd)) {
                    TextButton(onClick = radioViewModel::zoomIn) { Text("+", color = Color.White) }
                    TextButton(onClick = radioViewModel::zoomOut) { Text("-", color = Color.White) }
                    TextButton(onClick = radioViewModel::resetMap) { Text("Réinitialiser", color = Color.White) }
                }
            }
            LazyColumn(Modifier.weight(1f).fillMaxHeight()) {
                // Rows are keyed by station id so they keep their identity when the list changes;
                // ids must be unique, because LazyColumn rejects duplicate keys.
                items(stations, key = { it.id }) { station ->
                    val color = if (station == currentStation) GoldPrimary else Color.White
                    Row(Modifier.fillMaxWidth().clickable { radioViewModel.selectStation(station) }.padding(8.dp)) {
                        Text(station.name, color = color, modifier = Modifier.weight(1f))
                        Text(station.frequency ?: "", color = color)
                    }
                }
            }
        }
        Row(
            Modifier.fillMaxWidth().background(SurfaceGray, RoundedCornerShape(8.dp)).padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(currentStation?.name ?: "", color = Color.White, fontWeight = FontWeight.Bold)
                Text(playbackState.name, color = GoldPrimary, fontSize = 12.sp)
            }
            IconButton(onClick = { step(-1) }, content = ComposableSingletonsRadioMapScreen.previousIcon)
            // The toggle checks playWhenReady, not the label, so a stream that is still buffering
            // can be paused too. Starting always calls prepare first: a station set while paused
            // has not been prepared yet, and after an error prepare makes the player try again.
            IconButton(onClick = { if (player.playWhenReady) player.pause() else { player.prepare(); player.play() } }) {
                // Buffering counts as playing, so the pause icon shows as soon as a stream has
                // been requested.
                val playing = playbackState == RadioPlaybackState.PLAYING || playbackState == RadioPlaybackState.BUFFERING
                Icon(if (playing) Icons.Default.Pause else Icons.Default.PlayArrow, if (playing) "Pause" else "Lecture", Modifier.size(28.dp), Color.White)
            }
            IconButton(onClick = { step(1) }, content = ComposableSingletonsRadioMapScreen.nextIcon)
        }
    }
}
