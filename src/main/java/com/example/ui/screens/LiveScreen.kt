/*
 * Builds the live TV screen. It has two modes: a three-pane layout (groups with search, channels,
 * a preview player) and a fullscreen player with an optional quick channel list. LiveScreen
 * creates one ExoPlayer and a set of MutableState holders. It passes those same holders to the
 * top-level helpers and to the action and key-handler objects, so every piece reads and writes
 * shared state. Clicking a channel or zapping goes through playChannel, which updates the playing
 * and focused ids and loads the stream. Changes to the mode, overlay and filtered-list state
 * trigger LaunchedEffects that move focus. A long press opens a yes/no favorite dialog, which is
 * drawn over either mode.
 */
package com.example.ui.screens

import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.example.R
import com.example.data.model.LiveChannel
import com.example.ui.common.DarkBackground
import com.example.ui.common.GoldPrimary
import com.example.ui.common.Locales
import com.example.ui.common.SurfaceGray
import com.example.ui.common.tvCombinedClickable
import com.example.ui.viewmodel.MainViewModel
import kotlinx.coroutines.delay

// State accessors the Live pieces (ChannelClickAction, LiveScreenKeyHandler, ...) call.
fun getPlayingChannel(playingChannel: MutableState<LiveChannel?>): LiveChannel? = playingChannel.value
/**
 * These wrappers only read or write the holder they are given. They exist so callers pass the
 * State object itself rather than a snapshot value.
 */
fun getIsFullScreenMode(isFullScreenMode: MutableState<Boolean>): Boolean = isFullScreenMode.value
fun setIsFullScreenMode(isFullScreenMode: MutableState<Boolean>, value: Boolean) { isFullScreenMode.value = value }
fun getShowQuickChannelOverlay(showQuickChannelOverlay: MutableState<Boolean>): Boolean = showQuickChannelOverlay.value
fun setShowQuickChannelOverlay(showQuickChannelOverlay: MutableState<Boolean>, value: Boolean) { showQuickChannelOverlay.value = value }
fun getSelectedGroupId(selectedGroupId: State<String>): String = selectedGroupId.value
fun setChannelToRemoveFavorite(channelToRemoveFavorite: MutableState<LiveChannel?>, channel: LiveChannel?) { channelToRemoveFavorite.value = channel }
fun setChannelToAddFavorite(channelToAddFavorite: MutableState<LiveChannel?>, channel: LiveChannel?) { channelToAddFavorite.value = channel }
fun setIsFocused(isFocused: MutableState<Boolean>, value: Boolean) { isFocused.value = value }
fun setFocusedChannelId(focusedChannelId: MutableState<String?>, id: String?) { focusedChannelId.value = id }
fun getFilteredChannels(filteredChannels: State<List<LiveChannel>>): List<LiveChannel> = filteredChannels.value
fun setShouldFocusFirstChannelOnCategoryChange(shouldFocusFirstChannel: MutableState<Boolean>, value: Boolean) { shouldFocusFirstChannel.value = value }

/** Makes channel the playing and focused one and starts its stream, rewritten by sanitizeStreamUrl. */
fun playChannel(
    viewModel: MainViewModel,
    exoPlayer: ExoPlayer,
    focusedChannelId: MutableState<String?>,
    playingChannel: MutableState<LiveChannel?>,
    channel: LiveChannel
) {
    // Both assignments happen before the stream URL check. A channel with a null streamUrl
    // therefore still becomes playing and focused, but the player is left untouched.
    playingChannel.value = channel
    setFocusedChannelId(focusedChannelId, channel.id)
    val rawUrl = channel.streamUrl ?: return
    // setMediaItem replaces whatever was loaded. prepare then play starts the new stream from the
    // sanitized URL.
    exoPlayer.setMediaItem(MediaItem.fromUri(viewModel.sanitizeStreamUrl(rawUrl)))
    exoPlayer.prepare()
    exoPlayer.play()
}

/** Plays the channel step places from the playing one in the shown list, wrapping at both ends. */
fun zapChannel(
    filteredChannels: State<List<LiveChannel>>,
    playingChannel: MutableState<LiveChannel?>,
    viewModel: MainViewModel,
    exoPlayer: ExoPlayer,
    focusedChannelId: MutableState<String?>,
    step: Int
) {
    val channels = getFilteredChannels(filteredChannels)
    // With no channels shown, zapping does nothing and the current playback continues.
    if (channels.isEmpty()) return
    // The result is -1 when nothing is playing or the playing id is absent from the filtered list.
    // Example with 5 channels: idx 4 and step +1 gives floorMod(5, 5) = 0, and idx 0 and step -1
    // gives floorMod(-1, 5) = 4. When idx is -1, a step of 0 also lands on the last channel.
    val idx = channels.indexOfFirst { it.id == getPlayingChannel(playingChannel)?.id }
    // A playing channel outside the list zaps to the first channel (up) or the last (down).
    val next = if (idx < 0) (if (step > 0) 0 else channels.size - 1) else Math.floorMod(idx + step, channels.size)
    playChannel(viewModel, exoPlayer, focusedChannelId, playingChannel, channels[next])
}

@OptIn(UnstableApi::class)
@Composable
fun LiveScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    // There is no remember key, so one player lives for as long as LiveScreen stays composed. It
    // is built with the context from the first composition.
    val exoPlayer = remember {
        // Streams are fetched with GET and the player's user agent (ForceGetHttpDataSource).
        val httpFactory = ForceGetHttpDataSourceFactory(DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true))
        // Cross-protocol redirects are allowed, so a stream that redirects between http and https
        // still loads.
        ExoPlayer.Builder(context).setMediaSourceFactory(DefaultMediaSourceFactory(context).setDataSourceFactory(httpFactory)).build()
    }
    // exoPlayer never changes, so this effect is disposed only when LiveScreen leaves composition.
    // The listener is removed before release, and the player cannot be used after that.
    DisposableEffect(exoPlayer) {
        val listener = LiveScreenPlayerListener(exoPlayer)
        exoPlayer.addListener(listener)
        onDispose {
            exoPlayer.removeListener(listener)
            exoPlayer.release()
        }
    }

    val lang by viewModel.language.collectAsState()
    val appConfig by viewModel.appConfig.collectAsState()
    val groups by viewModel.liveGroups.collectAsState()
    val searchQuery by viewModel.liveSearchQuery.collectAsState()
    val favorites by viewModel.favoritesList.collectAsState()
    // selectedGroupId and filteredChannels stay as State objects rather than delegated values. The
    // helpers and action objects receive them and read the current value when they run.
    val selectedGroupId = viewModel.selectedLiveCategoryId.collectAsState()
    val filteredChannels = viewModel.filteredLiveChannels.collectAsState()

    // Plain remember means all of this local state, including the playing channel, is lost when
    // LiveScreen leaves composition.
    val playingChannel = remember { mutableStateOf<LiveChannel?>(null) }
    val focusedChannelId = remember { mutableStateOf<String?>(null) }
    val isFullScreenMode = remember { mutableStateOf(false) }
    val showQuickChannelOverlay = remember { mutableStateOf(false) }
    val channelToAddFavorite = remember { mutableStateOf<LiveChannel?>(null) }
    val channelToRemoveFavorite = remember { mutableStateOf<LiveChannel?>(null) }
    val shouldFocusFirstChannelOnCategoryChange = remember { mutableStateOf(false) }
    val isPreviewFocused = remember { mutableStateOf(false) }
    val fullscreenPlayerFocusRequester = remember { FocusRequester() }
    val quickListState = rememberLazyListState()
    // Both maps are rebuilt whenever the filtered list changes. The getValue lookups below then
    // find every shown id. If an id appears twice, associate keeps only the last requester for it.
    val quickFocusRequesters = remember(filteredChannels.value) { filteredChannels.value.associate { it.id to FocusRequester() } }
    val channelFocusRequesters = remember(filteredChannels.value) { filteredChannels.value.associate { it.id to FocusRequester() } }

    // Entering fullscreen gives the player the keys; leaving it returns focus to the last channel.
    LaunchedEffect(isFullScreenMode.value) {
        // requestFocus throws when the target is not attached, for example a channel row scrolled
        // out of the lazy list. The catch then leaves focus where it was.
        try {
            if (isFullScreenMode.value) fullscreenPlayerFocusRequester.requestFocus()
            else focusedChannelId.value?.let { channelFocusRequesters[it] }?.requestFocus()
        } catch (_: Throwable) {}
    }
    // This runs on first composition and every time the overlay flag flips, in both directions.
    LaunchedEffect(showQuickChannelOverlay.value) {
        scrollQuickListToPlayingChannel(quickListState, quickFocusRequesters, showQuickChannelOverlay, filteredChannels, playingChannel)
    }
    // Runs whenever the filtered list changes. It acts only if the flag was raised; that holder is
    // handed to SelectCategoryAction. Clearing the flag first means later list changes, such as
    // search edits, do not pull focus back to the top. The 80 ms wait precedes the request, and
    // the catch covers a first row that is still unattached.
    LaunchedEffect(filteredChannels.value) {
        if (!shouldFocusFirstChannelOnCategoryChange.value) return@LaunchedEffect
        setShouldFocusFirstChannelOnCategoryChange(shouldFocusFirstChannelOnCategoryChange, false)
        delay(80)
        try {
            filteredChannels.value.firstOrNull()?.let { channelFocusRequesters[it.id] }?.requestFocus()
        } catch (_: Throwable) {}
    }

    // onKeyEvent on the root sees key events that focused descendants have not consumed.
    // LiveScreenKeyHandler receives every event that way in both modes.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DarkBackground)
            .onKeyEvent(LiveScreenKeyHandler(isFullScreenMode, showQuickChannelOverlay, filteredChannels, playingChannel, viewModel, exoPlayer, focusedChannelId))
    ) {
        // A blank configured URL and a failed load both end on the bundled live background.
        AsyncImage(
            model = appConfig.liveBackgroundUrl.ifBlank { R.drawable.bg_live },
            contentDescription = null,
            error = painterResource(R.drawable.bg_live),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))

        // Switching modes removes one PlayerView and composes another bound to the same exoPlayer.
        // The player itself is not rebuilt.
        if (!isFullScreenMode.value) {
            Row(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Column(modifier = Modifier.width(210.dp)) {
                    Text(Locales.string("live", lang), color = GoldPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = { viewModel.searchLiveChannels(it) },
                        singleLine = true,
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = GoldPrimary) },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = GoldPrimary,
                            unfocusedBorderColor = Color.Gray
                        ),
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                    )
                    LazyColumn {
                        // The count shown comes from the group object, not from the channels
                        // currently filtered.
                        items(groups, key = { it.id }) { group ->
                            LiveListRow(
                                text = "${group.name} (${group.count})",
                                selected = group.id == selectedGroupId.value,
                                onClick = SelectCategoryAction(viewModel, group, shouldFocusFirstChannelOnCategoryChange)
                            )
                        }
                    }
                }
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // The empty message is a list item, so it scrolls with the list region.
                    if (filteredChannels.value.isEmpty()) {
                        item { Text(Locales.string("empty_category", lang), color = Color.LightGray, modifier = Modifier.padding(12.dp)) }
                    }
                    items(filteredChannels.value, key = { it.id }) { channel ->
                        val isFavorite = favorites.any { it.title.equals(channel.name, ignoreCase = true) }
                        LiveListRow(
                            text = "${channel.number}. ${channel.name}" + if (isFavorite) "  ★" else "",
                            selected = channel.id == playingChannel.value?.id,
                            modifier = Modifier
                                .focusRequester(channelFocusRequesters.getValue(channel.id))
                                .onFocusChanged { FocusedChannelUpdater(channel, focusedChannelId)(it.isFocused) },
                            onLongClick = FavoriteToggleAction(channel, selectedGroupId, channelToRemoveFavorite, channelToAddFavorite),
                            onClick = ChannelClickAction(channel, playingChannel, viewModel, exoPlayer, focusedChannelId, isFullScreenMode)
                        )
                    }
                }
                Column(modifier = Modifier.weight(1.3f)) {
                    // OK on the focused preview reaches LiveScreenKeyHandler, which goes fullscreen.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(16f / 9f)
                            .background(Color.Black, RoundedCornerShape(8.dp))
                            .border(2.dp, if (isPreviewFocused.value) GoldPrimary else Color.DarkGray, RoundedCornerShape(8.dp))
                            .onFocusChanged(FocusStateHandler(isPreviewFocused))
                            .focusable()
                            .padding(2.dp)
                    ) {
                        LivePlayerView(exoPlayer, Modifier.fillMaxSize())
                    }
                    Text(
                        text = playingChannel.value?.name ?: "",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
            }
        } else {
            // The fullscreen LaunchedEffect focuses this box, so key events start bubbling from
            // here.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .focusRequester(fullscreenPlayerFocusRequester)
                    .focusable()
            ) {
                LivePlayerView(exoPlayer, Modifier.fillMaxSize())
                Text(
                    text = playingChannel.value?.let { "${it.number}. ${it.name}" } ?: "",
                    color = GoldPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.TopEnd).padding(16.dp)
                )
            }
            if (showQuickChannelOverlay.value) {
                // quickListState is remembered outside this branch, so the list's scroll position
                // survives closing and reopening the overlay.
                LazyColumn(
                    state = quickListState,
                    modifier = Modifier
                        .width(320.dp)
                        .fillMaxHeight()
                        .background(Color.Black.copy(alpha = 0.85f))
                        .padding(8.dp)
                        .onKeyEvent(QuickOverlayKeyHandler(fullscreenPlayerFocusRequester, showQuickChannelOverlay))
                ) {
                    items(filteredChannels.value, key = { it.id }) { channel ->
                        val play = PlayChannelAction(channel, viewModel, exoPlayer, focusedChannelId, playingChannel)
                        val backToPlayer = RequestFullscreenFocusAction(fullscreenPlayerFocusRequester, showQuickChannelOverlay)
                        // Selecting a quick row plays the channel first and then hands focus back
                        // to the fullscreen player.
                        LiveListRow(
                            text = "${channel.number}. ${channel.name}",
                            selected = channel.id == playingChannel.value?.id,
                            modifier = Modifier.focusRequester(quickFocusRequesters.getValue(channel.id)),
                            onClick = { play(); backToPlayer() }
                        )
                    }
                }
            }
        }

        // If both holders are set, the add request wins, and adding is then true.
        val confirmChannel = channelToAddFavorite.value ?: channelToRemoveFavorite.value
        if (confirmChannel != null) {
            val adding = channelToAddFavorite.value != null
            val dismiss = {
                setChannelToAddFavorite(channelToAddFavorite, null)
                setChannelToRemoveFavorite(channelToRemoveFavorite, null)
            }
            // This remember sits inside the conditional. A fresh requester is created each time
            // the dialog reappears.
            val yesFocusRequester = remember { FocusRequester() }
            // It is composed only while the dialog shows. As the most recently registered handler,
            // it takes Back ahead of other handlers and only dismisses.
            BackHandler { dismiss() }
            // It is keyed on the channel, so opening the dialog for another channel moves focus to
            // Yes again.
            LaunchedEffect(confirmChannel) {
                try { yesFocusRequester.requestFocus() } catch (_: Throwable) {}
            }
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier
                        .width(420.dp)
                        .background(SurfaceGray, RoundedCornerShape(12.dp))
                        .border(2.dp, GoldPrimary, RoundedCornerShape(12.dp))
                        .padding(24.dp)
                ) {
                    Text(Locales.string(if (adding) "add_favorite" else "remove_favorite", lang), color = GoldPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(confirmChannel.name, color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(vertical = 12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        LiveListRow(
                            text = Locales.string("yes", lang),
                            selected = false,
                            modifier = Modifier.weight(1f).focusRequester(yesFocusRequester),
                            onClick = {
                                if (adding) viewModel.addLiveFavorite(confirmChannel) else viewModel.removeLiveFavorite(confirmChannel)
                                dismiss()
                            }
                        )
                        // No only dismisses, with no change to favorites.
                        LiveListRow(text = Locales.string("no", lang), selected = false, modifier = Modifier.weight(1f), onClick = dismiss)
                    }
                }
            }
        }
    }
}

@OptIn(UnstableApi::class)
@Composable
private fun LivePlayerView(exoPlayer: ExoPlayer, modifier: Modifier) {
    // The factory runs once per AndroidView instance. The player is attached there and not
    // reassigned on recomposition.
    AndroidView(
        factory = {
            PlayerView(it).apply {
                player = exoPlayer
                // With the controller off, the view draws no on-screen controls and shows only the
                // video surface.
                useController = false
                // Keys stay with Compose (LiveScreenKeyHandler), not with the view.
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                isFocusable = false
            }
        },
        modifier = modifier
    )
}

/** One row of the group, channel and quick lists: gold text and border when focused or selected. */
@Composable
private fun LiveListRow(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit
) {
    // Focus is collected from the same interaction source passed to tvCombinedClickable, which
    // drives the border and the text colour.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(8.dp)
    // The caller's modifier comes first, so its requester and focus observer wrap the whole row.
    // The outer 3 dp padding sits outside the background, which leaves a gap between rows. The
    // inner padding sits inside the clickable area.
    Text(
        text = text,
        color = if (isFocused || selected) GoldPrimary else Color.White,
        fontSize = 15.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .background(if (selected) GoldPrimary.copy(alpha = 0.15f) else SurfaceGray.copy(alpha = 0.8f), shape)
            .border(2.dp, if (isFocused) GoldPrimary else Color.Transparent, shape)
            .tvCombinedClickable(interactionSource = interactionSource, onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp)
    )
}
