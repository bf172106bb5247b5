package com.example.ui.screens

import android.app.Activity
import android.util.Log
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.SubtitlesOff
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.example.ui.common.DarkBackground
import com.example.ui.common.GoldPrimary
import com.example.ui.common.tvFocusHighlight
import com.example.ui.viewmodel.MainViewModel
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/** Log tag of this screen, shared with PlayerListener and PlayerDisposable. */
private const val TAG = "VideoPlayerScreen"

/**
 * Screen.PLAYER: one ExoPlayer playing viewModel.playingUrl from playingStartMs. Left/Right seek
 * (OK confirms), OK pauses/resumes, Down reaches the audio and subtitle choosers, Back leaves
 * through stopPlayback to the screen before.
 */
@Composable
fun VideoPlayerScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Dispatchers.Main: PlayerListener's retry delays run on the main looper's clock.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val urlState = viewModel.playingUrl.collectAsState()
    val titleState = viewModel.playingTitle.collectAsState()
    val poster by viewModel.playingPoster.collectAsState()
    val startMs by viewModel.playingStartMs.collectAsState()
    val seriesTitle by viewModel.playingSeriesTitle.collectAsState()
    val seasonNum by viewModel.playingSeasonNum.collectAsState()
    val episodeNum by viewModel.playingEpisodeNum.collectAsState()

    val availableVideoTracks = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val availableAudioTracks = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val availableSubtitles = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val isSeekMode = remember { mutableStateOf(false) }
    val seekTargetPos = remember { mutableStateOf(0L) }
    val duration = remember { mutableStateOf(0L) }
    var position by remember { mutableStateOf(0L) }
    var isLoading by remember { mutableStateOf(true) }
    var isPlaying by remember { mutableStateOf(false) }
    var showControls by remember { mutableStateOf(true) }
    var keyPresses by remember { mutableStateOf(0) }
    // The track type whose chooser is open (C.TRACK_TYPE_AUDIO or C.TRACK_TYPE_TEXT), or null.
    var trackMenu by remember { mutableStateOf<Int?>(null) }
    var rootFocused by remember { mutableStateOf(false) }
    val rootFocus = remember { FocusRequester() }
    val audioFocus = remember { FocusRequester() }
    val menuFocus = remember { FocusRequester() }
    val playerViewRef = remember { mutableStateOf<PlayerView?>(null) }
    val isPlayerReleased = remember { Ref.BooleanRef() }
    val retryCount = remember { Ref.IntRef() }

    val exoPlayer = remember {
        val httpFactory = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(context).setDataSourceFactory(ForceGetHttpDataSourceFactory(httpFactory)))
            .build()
            .apply { playWhenReady = true }
    }
    val listener = remember {
        PlayerListener(exoPlayer, availableVideoTracks, availableAudioTracks, availableSubtitles, retryCount, scope, viewModel)
    }

    DisposableEffect(lifecycleOwner, exoPlayer) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> exoPlayer.pause()
                Lifecycle.Event.ON_RESUME -> exoPlayer.play()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        exoPlayer.addListener(listener)
        PlayerDisposable(lifecycleOwner, observer, exoPlayer, viewModel, urlState, titleState, isPlayerReleased, listener, playerViewRef)
    }

    val activity = context as? Activity
    DisposableEffect(activity) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        KeepScreenOnDisposable(activity)
    }

    LaunchedEffect(urlState.value) {
        val url = urlState.value ?: return@LaunchedEffect
        Log.d(TAG, "Playing $url from ${startMs}ms")
        retryCount.element = 0
        exoPlayer.setMediaItem(MediaItem.fromUri(url), startMs)
        exoPlayer.prepare()
    }

    // Position, duration and loading are read from the player twice a second.
    LaunchedEffect(exoPlayer) {
        while (!isPlayerReleased.element) {
            position = exoPlayer.currentPosition
            duration.value = exoPlayer.duration.coerceAtLeast(0L)
            isPlaying = exoPlayer.isPlaying
            isLoading = exoPlayer.playbackState != Player.STATE_READY
            delay(500L)
        }
    }

    // The controls hide 4 s after the last key while the video plays.
    LaunchedEffect(keyPresses, isPlaying, isSeekMode.value, trackMenu) {
        showControls = true
        if (isPlaying && !isSeekMode.value && trackMenu == null) {
            delay(4000L)
            showControls = false
        }
    }

    // The chooser takes focus while open; the player keys have it otherwise.
    LaunchedEffect(trackMenu) {
        runCatching { (if (trackMenu != null) menuFocus else rootFocus).requestFocus() }
    }

    BackHandler {
        when {
            trackMenu != null -> trackMenu = null
            isSeekMode.value -> isSeekMode.value = false
            else -> {
                // Progress under 2 s is not kept, the rule of PlayerDisposable and playMedia's resume.
                val leftAt = exoPlayer.currentPosition
                viewModel.stopPlayback(if (leftAt > 2000L) leftAt else 0L, exoPlayer.duration.coerceAtLeast(0L))
            }
        }
    }

    val seekKeys = remember { SeekKeyHandler(isSeekMode, seekTargetPos, duration) }
    val okKey = remember {
        ClickKeyHandler {
            if (isSeekMode.value) {
                exoPlayer.seekTo(seekTargetPos.value)
                isSeekMode.value = false
            } else if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onKeyEvent { event ->
                keyPresses++
                val down = event.type == KeyEventType.KeyDown
                when {
                    !rootFocused -> if (down && event.key == Key.DirectionUp && trackMenu == null) {
                        runCatching { rootFocus.requestFocus() }
                        true
                    } else false
                    seekKeys(event) -> true
                    down && (event.key == Key.DirectionLeft || event.key == Key.DirectionRight) -> {
                        // The first Left/Right starts seek mode from the current position.
                        seekTargetPos.value = exoPlayer.currentPosition
                        duration.value = exoPlayer.duration.coerceAtLeast(0L)
                        isSeekMode.value = true
                        seekKeys(event)
                    }
                    down && event.key == Key.DirectionDown -> {
                        runCatching { audioFocus.requestFocus() }
                        true
                    }
                    else -> okKey(event)
                }
            }
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    useController = false
                    player = exoPlayer
                    playerViewRef.value = this
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        if (isLoading) {
            AsyncImage(
                model = poster,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize().background(DarkBackground)
            )
        }

        // The focus target of the player keys.
        Box(
            Modifier.fillMaxSize()
                .focusRequester(rootFocus)
                .onFocusChanged { rootFocused = it.isFocused }
                .focusable()
        )

        if (showControls) {
            Column(
                modifier = Modifier.fillMaxWidth().align(Alignment.TopStart)
                    .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.85f), Color.Transparent)))
                    .padding(horizontal = 40.dp, vertical = 24.dp)
            ) {
                val episodeLine = listOfNotNull(seriesTitle, seasonNum?.let { "S$it" }, episodeNum?.let { "E$it" })
                if (episodeLine.isNotEmpty()) Text(episodeLine.joinToString(" "), color = GoldPrimary, fontSize = 16.sp)
                Text(titleState.value ?: "", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            }

            Column(
                modifier = Modifier.fillMaxWidth().align(Alignment.BottomStart)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.9f))))
                    .padding(horizontal = 40.dp, vertical = 24.dp)
            ) {
                val shownPos = if (isSeekMode.value) seekTargetPos.value else position
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, null, tint = Color.White, modifier = Modifier.size(32.dp))
                    Spacer(Modifier.width(12.dp))
                    Text(
                        formatPlayerTime(shownPos) + if (duration.value > 0) " / " + formatPlayerTime(duration.value) else "",
                        color = if (isSeekMode.value) GoldPrimary else Color.White,
                        fontSize = 16.sp
                    )
                }
                Spacer(Modifier.height(8.dp))
                LinearProgressIndicator(
                    progress = { if (duration.value > 0) shownPos.toFloat() / duration.value else 0f },
                    color = GoldPrimary,
                    trackColor = Color.White.copy(alpha = 0.25f),
                    modifier = Modifier.fillMaxWidth().height(4.dp)
                )
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    TrackButton(Icons.Filled.Audiotrack, "audio", Modifier.focusRequester(audioFocus)) { trackMenu = C.TRACK_TYPE_AUDIO }
                    TrackButton(Icons.Filled.Subtitles, "subtitles", Modifier) { trackMenu = C.TRACK_TYPE_TEXT }
                }
            }
        }

        trackMenu?.let { type ->
            val tracks = if (type == C.TRACK_TYPE_AUDIO) availableAudioTracks.value else availableSubtitles.value
            Column(
                modifier = Modifier.fillMaxHeight().width(280.dp).align(Alignment.CenterEnd)
                    .background(Color(0xEE14141E)).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Icon(if (type == C.TRACK_TYPE_AUDIO) Icons.Filled.Audiotrack else Icons.Filled.Subtitles, null, tint = GoldPrimary)
                if (type == C.TRACK_TYPE_TEXT) {
                    TrackRow(null, "off", availableSubtitles.value.none { it.isSelected }, Modifier.focusRequester(menuFocus)) {
                        selectTrack(exoPlayer, type, null)
                        trackMenu = null
                    }
                }
                tracks.forEachIndexed { index, track ->
                    val focus = if (index == 0 && type == C.TRACK_TYPE_AUDIO) Modifier.focusRequester(menuFocus) else Modifier
                    TrackRow(track.label, null, track.isSelected, focus) {
                        selectTrack(exoPlayer, type, track)
                        trackMenu = null
                    }
                }
            }
        }
    }
}

@Composable
private fun TrackButton(icon: ImageVector, description: String, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .tvFocusHighlight(shape = RoundedCornerShape(8.dp), focusedColor = GoldPrimary)
            .onKeyEvent(ClickKeyHandler(onClick))
            .background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
            .padding(10.dp)
    ) {
        Icon(icon, contentDescription = description, tint = Color.White, modifier = Modifier.size(24.dp))
    }
}

/** One line of the track chooser: the track's label, or the subtitles-off icon when label is null. */
@Composable
private fun TrackRow(label: String?, description: String?, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .tvFocusHighlight(shape = RoundedCornerShape(6.dp), focusedColor = GoldPrimary, scaleOnFocus = false)
            .onKeyEvent(ClickKeyHandler(onClick))
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (label == null) Icon(Icons.Filled.SubtitlesOff, description, tint = Color.White)
        else Text(label, color = if (selected) GoldPrimary else Color.White, fontSize = 16.sp)
    }
}

/** Fills the three lists from the player's current Tracks, one TrackInfo per supported track. */
internal fun updateTracks(
    exoPlayer: ExoPlayer,
    videoTracks: MutableState<List<TrackInfo>>,
    audioTracks: MutableState<List<TrackInfo>>,
    subtitles: MutableState<List<TrackInfo>>
) {
    val all = exoPlayer.currentTracks.groups.flatMapIndexed { groupIndex, group ->
        (0 until group.length).filter { group.isTrackSupported(it) }.map { trackIndex ->
            val format = group.getTrackFormat(trackIndex)
            val label = format.label
                ?: format.language?.let { Locale(it).displayLanguage }
                ?: if (format.height > 0) "${format.height}p" else "${groupIndex + 1}.${trackIndex + 1}"
            TrackInfo(groupIndex, trackIndex, label, group.isTrackSelected(trackIndex), group.type)
        }
    }
    videoTracks.value = all.filter { it.type == C.TRACK_TYPE_VIDEO }
    audioTracks.value = all.filter { it.type == C.TRACK_TYPE_AUDIO }
    subtitles.value = all.filter { it.type == C.TRACK_TYPE_TEXT }
}

/** Plays [track] for its type; a null track turns that type off (subtitles off). */
private fun selectTrack(exoPlayer: ExoPlayer, type: Int, track: TrackInfo?) {
    val params = exoPlayer.trackSelectionParameters.buildUpon().setTrackTypeDisabled(type, track == null)
    val group = track?.let { exoPlayer.currentTracks.groups.getOrNull(it.groupIndex) }
    if (track != null && group != null) {
        params.setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, track.trackIndex))
    }
    exoPlayer.trackSelectionParameters = params.build()
}

/** Releases the player once: later calls find the flag set and do nothing. */
internal fun safeReleasePlayer(
    isPlayerReleased: Ref.BooleanRef,
    exoPlayer: ExoPlayer,
    listener: Player.Listener,
    playerViewRef: MutableState<PlayerView?>
) {
    if (isPlayerReleased.element) return
    isPlayerReleased.element = true
    runCatching { exoPlayer.removeListener(listener) }
    runCatching { playerViewRef.value?.player = null }
    playerViewRef.value = null
    runCatching { exoPlayer.stop() }
    runCatching { exoPlayer.release() }.onFailure { Log.w(TAG, "Error releasing ExoPlayer: ${it.message}") }
}

private fun formatPlayerTime(ms: Long): String {
    val total = ms / 1000
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
}
