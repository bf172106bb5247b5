/*
 * Shows a sleep-mode screen: first a grid of relaxation categories as focusable cards, then the
 * chosen category's video full screen. SleepModeScreen holds the only navigation state, a nullable
 * SleepItemType. Null shows RelaxationGridContent, and a value shows BorderlessSleepVideoPlayer
 * with the URL from viewModel.getSleepVideoUrl. Each child reports back through callbacks that set
 * or clear that value. The player builds one ExoPlayer per context, loads the URL in an effect
 * keyed on it, and hands its buffering and error state holders to a listener; those flags drive
 * the spinner and the error overlay. Localized text comes from viewModel.getLocalizedString and is
 * re-resolved when viewModel.language changes.
 */
package com.example.ui.screens

import android.content.res.Configuration
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.example.R
import com.example.data.model.SleepItemType
import com.example.ui.common.FocusSoundManager
import com.example.ui.common.goldBorder
import com.example.ui.common.goldPrimary
import com.example.ui.common.tvClickable
import com.example.ui.common.tvFocusHighlight
import com.example.ui.viewmodel.MainViewModel
import kotlinx.coroutines.delay

/**
 * Log tag used for the URL trace and the load-failure message in the player.
 */
private const val TAG = "SleepModeScreen"

/**
 * The choice between grid and player lives in plain remember, so it only lasts while this
 * composable stays in composition.
 */
@Composable
fun SleepModeScreen(
    viewModel: MainViewModel,
    onBack: () -> Unit
) {
    // Top level navigation state switcher toggling between Grid Content or Video playback
    var selectedItemType by remember { mutableStateOf<SleepItemType?>(null) }

    // When a type is set, the grid leaves composition entirely, so its focus requester and
    // BackHandler go away and the player's BackHandler becomes the active one. Clearing the type
    // composes the grid again, and its LaunchedEffect(Unit) runs anew.
    if (selectedItemType != null) {
        // The !! is guarded by the null check above. The URL is looked up on every recomposition
        // of this branch, but the player only reloads when the returned string differs, because
        // the load effect is keyed on it.
        val videoUrl = viewModel.getSleepVideoUrl(selectedItemType!!)
        BorderlessSleepVideoPlayer(
            videoUrl = videoUrl,
            viewModel = viewModel,
            onClosePlayer = { selectedItemType = null }
        )
    } else {
        RelaxationGridContent(
            viewModel = viewModel,
            onItemSelected = { selectedItemType = it },
            onBack = onBack
        )
    }
}

/**
 * Plays one looping video full screen without controls, with a spinner while buffering and an
 * overlay on error. It calls onClosePlayer on back, on the overlay button, or 3.5 s after an
 * error. The opt-in is required because the builder calls below use Media3 APIs marked
 * UnstableApi.
 */
@OptIn(UnstableApi::class)
@Composable
fun BorderlessSleepVideoPlayer(
    videoUrl: String,
    viewModel: MainViewModel,
    onClosePlayer: () -> Unit
) {
    val context = LocalContext.current
    // Loading / state error flags
    val isBufferingState = remember { mutableStateOf(true) }
    // The holders are kept as MutableState objects, not only as delegates, so the same instances
    // can be passed to the listener in the DisposableEffect. Buffering starts true so the spinner
    // shows before any callback arrives.
    val hasErrorState = remember { mutableStateOf(false) }
    // Delegated views of the same two holders, written by the load effect and read by the
    // overlays.
    var isBuffering by isBufferingState
    var hasError by hasErrorState
    // Collected only to key the remembered error text, so the message is re-resolved after a
    // language switch.
    val currentLang by viewModel.language.collectAsStateWithLifecycle()

    // Back closes the player (back to the grid); the onKeyEvent handler below takes it first when
    // the player box holds focus.
    BackHandler {
        // This handler only closes the player. Stopping and releasing are left to the effect
        // teardown that runs when this composable leaves composition.
        onClosePlayer()
    }

    // Auto-close recovery timeout: If any error surfaces, wait 3.5 seconds, then trigger back.
    LaunchedEffect(hasError) {
        // Keyed on hasError, so the pending close is cancelled if the flag goes back to false
        // before the delay ends, as when a new URL resets it. It is also cancelled when Back or
        // RETURN closes the player first. Example: an error raised at t = 0 with no other input
        // closes the player at t = 3.5 s.
        if (hasError) {
            delay(3500L)
            onClosePlayer()
        }
    }

    // Build the player instance for the current context
    val player = remember(context) {
        // Small load control buffers, time prioritized over size thresholds
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                1000,  // minBufferMs
                6000,  // maxBufferMs
                250,   // bufferForPlaybackMs
                500    // bufferForPlaybackAfterRebufferMs
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        // HTTP data source with redirects, timeouts and a custom user-agent
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(8000)
            .setReadTimeoutMs(10000)
            .setUserAgent("Mozilla/5.0 (Linux; Android TV; Build/TEP1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")

        // HTTP loads for each media item go through the data source above. It has an 8 s connect
        // timeout and a 10 s read timeout, and redirects may switch between http and https.
        val mediaSourceFactory = DefaultMediaSourceFactory(context)
            .setDataSourceFactory(httpDataSourceFactory)

        // With the durations above, playback starts once 250 ms of media is buffered, or 500 ms
        // after a rebuffer, and the loader keeps between 1 s and 6 s ahead. The player is
        // remembered per context, so a new context builds a new instance, and the DisposableEffect
        // keyed on player then tears down the old one.
        ExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
            .apply {
                // With a single item, REPEAT_MODE_ALL restarts the same video at its end, so it
                // loops until closed. Because playWhenReady is set here, playback begins as soon
                // as preparation completes.
                repeatMode = Player.REPEAT_MODE_ALL
                playWhenReady = true
            }
    }

    // Reference to the current PlayerView
    val playerViewRef = remember { mutableStateOf<PlayerView?>(null) }

    // Attach a state listener; on dispose remove it, drop the view reference and release the player
    DisposableEffect(player) {
        // The listener receives the two state holders themselves rather than their current values.
        val listener = SleepVideoPlayerListener(isBufferingState, hasErrorState)
        player.addListener(listener)
        // The returned object is this effect's DisposableEffectResult; it runs when player changes
        // or when this composable leaves composition, and it gets the player, the listener and the
        // view reference.
        SleepVideoPlayerDisposable(player, listener, playerViewRef)
    }

    // Refresh video stream loading on URL/source switches
    LaunchedEffect(videoUrl) {
        // Trimming keeps stray whitespace out of the URI and makes a whitespace-only value count
        // as blank. For example, "  " trims to "" and takes the error branch.
        val cleanUrl = videoUrl.trim()
        Log.d(TAG, "BorderlessSleepVideoPlayer loading URL: $cleanUrl")
        if (cleanUrl.isNotBlank()) {
            // Both flags are reset before loading, so an earlier error overlay clears and the
            // spinner shows while the new item prepares.
            isBuffering = true
            hasError = false
            // This catch only sees exceptions thrown synchronously by these calls. Errors during
            // loading arrive later through player listeners.
            try {
                // Stopping and clearing first discards the previous stream's state before the new
                // item is set.
                player.stop()
                player.clearMediaItems()
                val mediaItem = MediaItem.fromUri(cleanUrl)
                player.setMediaItem(mediaItem)
                player.prepare()
                player.play()
            } catch (e: Throwable) {
                Log.e(TAG, "Failed setting media item: ${e.message}", e)
                // Setting the error flag shows the overlay, hides the spinner and starts the 3.5 s
                // auto close above.
                hasError = true
                isBuffering = false
            }
        } else {
            // With a blank URL no load is attempted, and the overlay and auto close start right
            // away.
            hasError = true
            isBuffering = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onKeyEvent { keyEvent ->
                if (keyEvent.key == Key.Back && keyEvent.type == KeyEventType.KeyDown) {
                    // runCatching keeps a failing stop from preventing onClosePlayer. Only KeyDown
                    // is matched, so the paired KeyUp returns false and passes on.
                    runCatching {
                        player.stop()
                    }
                    onClosePlayer()
                    true
                } else {
                    false
                }
            }
    ) {
        // Fullscreen Video Surface
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The shared reference is set at creation so the dispose step can reach this
                    // view.
                    playerViewRef.value = this
                    useController = false // Hide the playback controller
                    this.player = player
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // keepScreenOn keeps the display awake while this view is attached, whether or
                    // not playback is running.
                    keepScreenOn = true
                }
            },
            update = { view ->
                playerViewRef.value = view
                if (view.player != player) {
                    // update runs after the factory and on later recompositions. The identity
                    // check rebinds only after remember(context) has produced a new player
                    // instance.
                    view.player = player
                }
            },
            onReset = { view ->
                runCatching {
                    // onReset runs when the view is kept for reuse, and onRelease runs when it is
                    // discarded. Both detach the player from the view.
                    view.player = null
                }
                if (playerViewRef.value == view) {
                    // The shared reference is cleared only if it still points at this view, so a
                    // newer view's reference is not wiped.
                    playerViewRef.value = null
                }
            },
            onRelease = { view ->
                runCatching {
                    // Same unbinding as in onReset, for a view that is being discarded.
                    view.player = null
                }
                if (playerViewRef.value == view) {
                    playerViewRef.value = null
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        // Elegant CircularProgressIndicator Buffering Loader
        if (isBuffering && !hasError) {
            // The spinner is hidden whenever hasError is set, so the error overlay shows on its
            // own.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(52.dp),
                    color = goldPrimary,
                    strokeWidth = 3.5.dp
                )
            }
        }

        // Video error overlay; the player also closes itself after a delay
        if (hasError) {
            // Remembered per language, so getLocalizedString runs once per language instead of on
            // every recomposition.
            val errorText = remember(currentLang) {
                viewModel.getLocalizedString(R.string.sleep_video_error)
            }
            // An 85% opaque black scrim over the video, with the message card centred on it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.85f)),
                contentAlignment = Alignment.Center
            ) {
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF14141E)),
                    border = BorderStroke(1.5.dp, goldPrimary),
                    modifier = Modifier.padding(24.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = errorText,
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // RETURN closes at once instead of waiting for the auto close; leaving
                        // composition cancels the pending delay.
                        Button(
                            onClick = onClosePlayer,
                            colors = ButtonDefaults.buttonColors(containerColor = goldPrimary)
                        ) {
                            Text(text = "RETURN", color = Color.Black, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

// ============================================================================
// RELAXATION GALLERY GRID (When Sleep Mode click pre-video)
// ============================================================================

@Composable
fun RelaxationGridContent(
    viewModel: MainViewModel,
    onItemSelected: (SleepItemType) -> Unit,
    onBack: () -> Unit
) {
    // Orientation comes from LocalConfiguration, so a rotation recomposes with new column counts,
    // paddings and sizes. With n types the grid has ceil(n/2) rows in portrait and ceil(n/4)
    // otherwise; for example, 6 types give 3 rows and 2 rows.
    val configuration = LocalConfiguration.current
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    // Passed to the grid item content and used by the effect below to focus a card on entry.
    val firstItemFocusRequester = remember { FocusRequester() }
    
    // Config - sleep backgrounds reuse homepage backgroundUrl image
    val appConfig by viewModel.appConfig.collectAsStateWithLifecycle()
    
    // Localizations
    val currentLangState = viewModel.language.collectAsStateWithLifecycle()
    // The State object is kept separately so it can be passed to RelaxationGridItemContent, while
    // the delegate keys the remembered header strings.
    val currentLang by currentLangState
    // Title and subtitle are resolved once per language value.
    val screenTitle = remember(currentLang) { viewModel.getLocalizedString(R.string.sleep_mode_title) }
    val screenSubtitle = remember(currentLang) { viewModel.getLocalizedString(R.string.sleep_mode_subtitle) }

    // Back from the grid leaves sleep mode, like the header's back button
    BackHandler {
        // This handler exists only while the grid is composed; while the player shows, the
        // player's BackHandler takes over.
        onBack()
    }

    // Keyed on Unit, so it runs once each time the grid enters composition, including every return
    // from the player. runCatching absorbs the IllegalStateException that requestFocus throws if
    // the requester is not yet attached to a focus target.
    LaunchedEffect(Unit) {
        runCatching {
            firstItemFocusRequester.requestFocus()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Shared Homepage Dynamic Background Image with subtle black overlay
        val homeBgModel = if (appConfig.backgroundUrl.isNotBlank()) {
            // A blank backgroundUrl falls back to the bundled bg_home drawable. Coil's AsyncImage
            // accepts either a URL string or a resource id as its model.
            appConfig.backgroundUrl
        } else {
            R.drawable.bg_home
        }
        AsyncImage(
            model = homeBgModel,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The gradient darkens from 45% at the top to 88% at the bottom, so white text and gold
        // trim stand out from whatever background loads.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.45f),
                            Color.Black.copy(alpha = 0.68f),
                            Color.Black.copy(alpha = 0.88f)
                        )
                    )
                )
        )

        // Portrait uses 16/12 dp outer padding and landscape 36/20 dp.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = if (isPortrait) 16.dp else 36.dp, vertical = if (isPortrait) 12.dp else 20.dp)
        ) {
            // Header bar with back button, icon chip and title
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The outer SpaceBetween row has only this child, so the whole cluster sits at the
                // start.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The same source goes to tvClickable and is read for focus here, so the card
                    // colour, border and icon tint follow focus.
                    val backSrc = remember { MutableInteractionSource() }
                    val isBackFocused by backSrc.collectIsFocusedAsState()
                    // The back card calls the same onBack as the grid's BackHandler.
                    Card(
                        modifier = Modifier
                            .size(if (isPortrait) 38.dp else 44.dp)
                            .tvFocusHighlight(
                                shape = RoundedCornerShape(50),
                                borderWidth = 2.dp,
                                focusedColor = goldPrimary
                            )
                            .tvClickable(
                                interactionSource = backSrc,
                                onClick = onBack
                            ),
                        shape = RoundedCornerShape(50),
                        colors = CardDefaults.cardColors(
                            containerColor = if (isBackFocused) Color(0xFF181424) else Color(0xFF0F0F16).copy(alpha = 0.85f)
                        ),
                        border = BorderStroke(if (isBackFocused) 2.5.dp else 1.dp, if (isBackFocused) goldPrimary else goldBorder.copy(alpha = 0.45f))
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Back",
                                modifier = Modifier.size(20.dp),
                                tint = if (isBackFocused) goldPrimary else Color.White
                            )
                        }
                    }
                    // Sleep View header icon chip
                    Box(
                        modifier = Modifier
                            .size(if (isPortrait) 38.dp else 44.dp)
                            .clip(RoundedCornerShape(50))
                            .background(Color(0xFF0F0F16).copy(alpha = 0.85f))
                            .border(1.dp, goldBorder.copy(alpha = 0.55f), RoundedCornerShape(50)),
                        contentAlignment = Alignment.Center
                    ) {
                        // Decorative chip with no click or focus modifier, so D-pad focus skips
                        // it.
                        Icon(
                            imageVector = Icons.Default.Bedtime,
                            contentDescription = "Sleep Mode",
                            modifier = Modifier.size(22.dp),
                            tint = goldPrimary
                        )
                    }
                    // Title and subtitle shrink in portrait, from 22/13 sp to 18/11 sp.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = screenTitle,
                            color = Color.White,
                            fontSize = if (isPortrait) 18.sp else 22.sp,
                            fontWeight = FontWeight.ExtraBold,
                            letterSpacing = 0.5.sp
                        )
                        Text(
                            text = screenSubtitle,
                            color = Color(0xFFB0BEC5),
                            fontSize = if (isPortrait) 11.sp else 13.sp,
                            fontWeight = FontWeight.Normal
                        )
                    }
                }
            }

            // Exquisite gallery of gold-trim relaxation blocks
            val sleepItemTypes = remember { SleepItemType.entries.toTypedArray() }

            // weight(1f) gives the grid the height left under the header; rows beyond that height
            // scroll.
            LazyVerticalGrid(
                columns = GridCells.Fixed(if (isPortrait) 2 else 4),
                modifier = Modifier.fillMaxSize().weight(1f),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // Enum names are unique, so each card keeps a stable key. The first card receives
                // the initial focus (RelaxationGridItemContent).
                val itemList = sleepItemTypes.asList()
                // RelaxationGridItemContent receives the type array, the view model, the focus
                // requester, the selection callback and the language State. Each slot below calls
                // its Item(index) within that scope.
                val itemContent = RelaxationGridItemContent(sleepItemTypes, sleepItemTypes, viewModel, firstItemFocusRequester, onItemSelected, currentLangState)
                // The key lambda casts each element back to SleepItemType to read its name. Every
                // span is one cell, so each card takes exactly one of the 2 or 4 columns.
                items(
                    count = itemList.size,
                    key = GridItemKeyAt({ (it as SleepItemType).name }, itemList),
                    span = GridItemSpanAt({ _, _ -> GridItemSpan(1) }, itemList),
                    contentType = GridItemContentTypeAt(DefaultGridItemContentType, itemList)
                ) { index ->
                    with(itemContent) { Item(index) }
                }
            }
        }
    }
}

/**
 * Draws one category card 138 dp tall. It scales to 108% and plays a navigation sound on focus,
 * and calls onClick when activated.
 */
@Composable
fun BlackAndGoldSleepCard(
    itemType: SleepItemType,
    viewModel: MainViewModel,
    currentLang: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // One source feeds both tvClickable and the focus state, so the scale, colours and sound react
    // to the same focus.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    // Localized string
    val displayTitle = remember(currentLang, itemType) {
        // Keyed on language and type, so a card whose itemType changes shows the new title.
        // currentLang is used only as a key.
        viewModel.getLocalizedString(itemType.titleResId)
    }

    // Scaling with bouncing spring damping on TV focus
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.08f else 1.0f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f),
        label = "sleep_card_scale"
    )

    // Play the navigation sound when the card gains focus
    LaunchedEffect(isFocused) {
        // The effect restarts on every focus change but plays only on gain. It does nothing on
        // loss or on first composition when unfocused.
        if (isFocused) {
            FocusSoundManager.playNavigationSound()
        }
    }

    // graphicsLayer scales the drawing without changing the layout size, so neighbouring cards do
    // not move. The zIndex of 15 draws the focused card above the neighbours it overlaps. Example:
    // 138 dp × 1.08 ≈ 149 dp, which spills about 5.5 dp into each 18 dp gap.
    Box(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .zIndex(if (isFocused) 15f else 1f)
            .fillMaxWidth()
            .height(138.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The focus highlight and click handling sit on the card, inside the scaled box, so the
        // gold outline scales with it.
        Card(
            modifier = Modifier
                .fillMaxSize()
                .tvFocusHighlight(
                    shape = RoundedCornerShape(16.dp),
                    borderWidth = 2.5.dp,
                    focusedColor = goldPrimary
                )
                .tvClickable(
                    interactionSource = interactionSource,
                    onClick = onClick
                ),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isFocused) Color(0xFF181424) else Color(0xFF0F0F16).copy(alpha = 0.88f)
            ),
            border = BorderStroke(
                width = if (isFocused) 2.5.dp else 1.dp,
                color = if (isFocused) goldPrimary else goldBorder.copy(alpha = 0.35f)
            )
        ) {
            // Centres the icon, a 12 dp gap and a single-line title; maxLines = 1 cuts long
            // translations instead of growing the 138 dp card.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Display standard themed graphic or vector sleep icons
                Box(
                    modifier = Modifier.size(42.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // iconResId takes precedence over vectorIcon. When both are null the 42 dp box
                    // stays empty, so the title keeps its position.
                    if (itemType.iconResId != null) {
                        Icon(
                            painter = painterResource(itemType.iconResId),
                            contentDescription = displayTitle,
                            modifier = Modifier.size(42.dp),
                            tint = if (isFocused) goldPrimary else goldBorder.copy(alpha = 0.9f)
                        )
                    } else if (itemType.vectorIcon != null) {
                        Icon(
                            imageVector = itemType.vectorIcon,
                            contentDescription = displayTitle,
                            modifier = Modifier.size(42.dp),
                            tint = if (isFocused) goldPrimary else goldBorder.copy(alpha = 0.9f)
                        )
                    }
                }

                // The fixed gap keeps every title at the same height whether or not an icon is
                // drawn.
                Spacer(modifier = Modifier.height(12.dp))

                // Bold localized category title
                Text(
                    text = displayTitle,
                    color = if (isFocused) goldPrimary else Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
        }
    }
}
