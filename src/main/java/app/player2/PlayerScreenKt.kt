/*
 * Draws the video player's on-screen controls in Compose from a PlayerUi snapshot and sends each
 * user action back to a PlayerHost. playerScreen keeps a local copy of the host's ui, which the
 * host updates through watch, and passes it to playerContent. playerContent holds the only
 * view-local state: whether the overlay is shown, which side sheet is open, and an activity
 * counter that restarts the auto-hide timer. The overlay, seek bar, up-next card and side sheets
 * are built from the smaller composables below. Seeks, track choices and timing changes all go
 * through host calls, and the screen redraws only once the host pushes a new PlayerUi.
 */
package app.player2

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import app.artwork.ImageKind
import app.artwork.ArtImage as RemoteImage
import app.icons.IconCatalog
import app.runtime.DisposeAction
import app.icons.Spinner
import app.screens.ActionDispatcher
import app.theme.LocalAppColors as LocalPalette
import app.theme.textStyle
import tv.dorvonor.core.play.EpisodeChoice
import tv.dorvonor.core.play.PlayerActivity
import tv.dorvonor.core.play.PlayerHost
import tv.dorvonor.core.play.PlayerPhase
import tv.dorvonor.core.play.PlayerUi
import tv.dorvonor.tv.R
import app.ui.AppIcon as Glyph
import app.ui.AppText as Label
import java.util.Locale

/**
 * The Compose player surface. All state lives in [PlayerUi] and all
 * actions route back through [host].
 */
@Composable
fun playerScreen(host: PlayerHost) {
    // A local mirror of host.ui, reset when the host changes. The host pushes each new PlayerUi
    // through watch. The watch is dropped on dispose so the host stops writing into state
    // that has left composition.
    val ui = remember(host) { mutableStateOf(host.ui) }
    // Keyed on host, so a new host drops the old watch before the new one starts. When the effect
    // leaves, the returned unwatch handle is handed to DisposeAction.
    DisposableEffect(host) {
        val unwatch = host.watch { ui.value = it }
        onDispose { DisposeAction(12, unwatch).dispose() }
    }
    // Reads ui.value here, so each push from the host recomposes the body with the new snapshot.
    playerContent(ui.value, host)
}

/** Stateless UI body. */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalLayoutApi::class)
@Composable
fun playerContent(ui: PlayerUi, host: PlayerHost) {
    // Whether the overlay of controls is shown. It starts true, so the controls are visible when
    // the screen opens.
    var osd by remember { mutableStateOf(true) }
    // Name of the open side sheet, or null when none is shown.
    val panel = remember { mutableStateOf<String?>(null) }
    // Bumped on every user interaction; restarts the auto-hide timer.
    var activity by remember { mutableIntStateOf(0) }
    val context = LocalContext.current
    // Wrapped so the drag handler reads the latest position when a drag begins, even though its
    // pointerInput is not restarted when the position changes.
    val position = rememberUpdatedState(ui.positionMs)
    val palette = LocalPalette.current

    // Each new wake value, and the first composition, shows the overlay and bumps activity. This
    // restarts the auto-hide countdown even if the overlay was already visible.
    LaunchedEffect(ui.wake) {
        osd = true
        activity++
    }
    // A non-null sleep value forces the overlay on. Going back to null leaves the overlay as it
    // is.
    LaunchedEffect(ui.sleep) {
        if (ui.sleep != null) osd = true
    }
    // Any key change cancels the running delay and starts over, so each bump of activity gives
    // another full 5 seconds. The overlay hides only while playing with no sheet open; in other
    // phases it stays until toggled.
    LaunchedEffect(osd, panel.value, ui.phase, activity) {
        if (osd && panel.value == null && ui.phase == PlayerPhase.PLAYING) {
            delay(5_000)
            osd = false
        }
    }
    // Runs after every successful recomposition, so the host gets the current pair: chrome visible
    // (overlay or sheet) and sheet open.
    SideEffect {
        host.chromeShown(osd || panel.value != null, panel.value != null)
    }
    // && binds tighter than ||, so Back is captured when a sheet is open, or when the overlay is
    // up during playback. In every other case Back falls through to the next handler.
    BackHandler(enabled = panel.value != null || osd && ui.phase == PlayerPhase.PLAYING) {
        // Closing a sheet comes first, so one Back press closes the sheet and a second one hides
        // the overlay.
        if (panel.value != null) {
            panel.value = null
        } else {
            osd = false
        }
    }
    // Attached to the back button in the top bar; it receives focus when the overlay appears.
    val focus = remember { FocusRequester() }
    // Re-runs when the overlay is shown or the host wakes the screen. panel is read at launch
    // rather than used as a key, so opening a sheet does not trigger this effect.
    LaunchedEffect(osd, ui.wake) {
        if (osd && panel.value == null) focus.requestFocus()
    }
    // Remembered once, so the same lambda is passed on every recomposition. It writes through the
    // state holders: it opens the named sheet, keeps the overlay on and bumps activity. The
    // auto-hide stays paused while a sheet is open.
    val openPanel: (String) -> Unit = remember {
        { name: String ->
            panel.value = name
            osd = true
            activity++
        }
    }

    // The gestures sit on the full-screen root box, so taps and drags work whether or not the
    // overlay is shown.
    Box(
        Modifier
            .fillMaxSize()
            .testTag("f-player")
            .semantics { testTagsAsResourceId = true }
            .pointerInput(true) {
                // A single tap flips the overlay and restarts the timer. A double tap goes to
                // host.toggle() and leaves the overlay unchanged.
                detectTapGestures(
                    onTap = {
                        osd = !osd
                        activity++
                    },
                    onDoubleTap = { host.toggle() },
                )
            }
            .pointerInput(true, ui.durationMs) {
                // Horizontal drag scrubs relative to the current position.
                var target = 0L
                // Drag distance maps to time as pixels divided by width, times duration. On a 1920
                // px wide box with a 3,600,000 ms duration, a 192 px drag to the right moves the
                // target 360,000 ms later. The target is clamped to 0..duration (0..0 for a
                // negative duration), and the host seeks once, on drag end.
                detectHorizontalDragGestures(
                    onDragStart = {
                        target = position.value
                        osd = true
                        activity++
                    },
                    onDragEnd = { host.seekTo(target) },
                ) { _, amount ->
                    target = (target + (amount / size.width * ui.durationMs).toLong())
                        .coerceIn(0L, maxOf(ui.durationMs, 0L))
                }
            },
    ) {
        // The loading view is drawn before the overlay in the Box, so the overlay paints on top of
        // it.
        if (ui.busy) {
            loadingState(ui, Modifier.align(Alignment.Center))
        }

        // The error, chooser and ended phases keep the overlay up even after auto-hide or a tap
        // has set osd to false.
        if (osd || ui.phase == PlayerPhase.ERROR
            || ui.phase == PlayerPhase.CHOOSING || ui.phase == PlayerPhase.ENDED
        ) {
            // The gradient darkens the top and bottom behind the bars and leaves the middle clear.
            // SpaceBetween pushes the top bar up and the bottom controls down.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0.8f),
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.85f),
                            ),
                        ),
                    )
                    .padding(40.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // Top bar: back, title, share and room chat.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The back button carries the FocusRequester, so it is the element that gets
                    // focus when the overlay appears.
                    iconButton(
                        IconCatalog.backIcon,
                        stringResource(R.string.f_back),
                        true,
                        Modifier.focusRequester(focus),
                        onClick = ActionDispatcher(host, 4) as () -> Unit,
                    )
                    // Weight 1 gives the title the remaining width and pushes the share and chat
                    // buttons to the end.
                    Column(Modifier.weight(1f)) {
                        Label(
                            ui.title,
                            textStyle(24.sp, FontWeight.Bold),
                            Modifier.testTag("f-player-title"),
                            maxLines = 1,
                        )
                        if (ui.subline.isNotEmpty()) {
                            Label(ui.subline, textStyle(13.sp, color = palette.muted), maxLines = 1)
                        }
                    }
                    // Disabled while the together state is BUSY, so presses do nothing until the
                    // host reports another state.
                    choiceButton(
                        stringResource(R.string.f_share),
                        true,
                        enabled = ui.together != PlayerUi.Together.BUSY,
                        onClick = ActionDispatcher(host, 5) as () -> Unit,
                    )
                    // Shown only while in a room. The visible text is the member and unread
                    // counts; the spoken description is the chat label.
                    if (ui.inRoom) {
                        choiceButton(
                            "${ui.roomMembers} · ${ui.unread}",
                            true,
                            description = stringResource(R.string.f_chat),
                            onClick = ActionDispatcher(host, 6) as () -> Unit,
                        )
                    }
                }

                // The middle area shows, by phase, an error card, the source chooser, or a spacer.
                if (ui.phase == PlayerPhase.ERROR) {
                    Column(
                        Modifier
                            .align(Alignment.CenterHorizontally)
                            .width(560.dp)
                            .background(palette.card, RoundedCornerShape(16.dp))
                            .padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        Label(ui.error, textStyle(18.sp), Modifier.testTag("f-player-error"))
                        // Read once into a local, so the null check and the call see the same
                        // value.
                        val premiumContent = premiumError.value
                        // For a premium error, the extra content is shown when present and nothing
                        // else is. The retry button appears only for non-premium errors.
                        if (ui.premium && premiumContent != null) {
                            premiumContent(host)
                        } else if (!ui.premium) {
                            choiceButton(
                                stringResource(R.string.f_retry),
                                true,
                                selected = true,
                                onClick = ActionDispatcher(host, 7) as () -> Unit,
                            )
                        }
                    }
                } else if (ui.phase == PlayerPhase.CHOOSING) {
                    // Capped at 400 dp and scrollable. Each row's position in chooserRows is
                    // passed to host.pick as is.
                    Column(
                        Modifier
                            .heightIn(max = 400.dp)
                            .verticalScroll(rememberScrollState())
                            .background(palette.card, RoundedCornerShape(16.dp))
                            .padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Label(ui.chooserTitle, textStyle(20.sp, FontWeight.SemiBold))
                        ui.chooserRows.forEachIndexed { index, source ->
                            choiceButton(source, true, onClick = { host.pick(index) })
                        }
                    }
                } else {
                    // Takes the free height when neither card is shown, so the bottom controls
                    // stay at the bottom.
                    Spacer(Modifier.weight(1f))
                }

                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (ui.alreadyWatched) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Label(stringResource(R.string.f_already), textStyle(14.sp))
                            choiceButton(stringResource(R.string.f_again), true, onClick = ActionDispatcher(host, 8) as () -> Unit)
                        }
                    }
                    // progressError and notice appear only when non-empty. progressError comes
                    // with its own retry button.
                    if (ui.progressError.isNotEmpty()) {
                        Label(ui.progressError, textStyle(13.sp))
                        choiceButton(stringResource(R.string.f_retry), true, onClick = ActionDispatcher(host, 9) as () -> Unit)
                    }
                    if (ui.notice.isNotEmpty()) {
                        Label(ui.notice, textStyle(13.sp))
                    }

                    // Position · seek bar · duration.
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // While seekingToMs is non-null, the clock shows that target instead of
                        // positionMs, so it jumps to the target before playback reports it.
                        Label(
                            PlayerActivity.clock(ui.seekingToMs ?: ui.positionMs),
                            textStyle(12.sp),
                            Modifier.testTag("f-player-time"),
                        )
                        Box(Modifier.weight(1f)) {
                            // Seek-bar input bumps activity, so the overlay stays up while seeking
                            // by key or tap.
                            progressBar(ui, host, onActivity = { activity++ })
                        }
                        Label(PlayerActivity.clock(ui.durationMs), textStyle(12.sp))
                    }

                    // Each button opens a sheet by name. These names must match the cases in the
                    // when blocks of the sheet; any other name falls to the details sheet.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        choiceButton(stringResource(R.string.f_audio), true, onClick = { openPanel("audio") })
                        choiceButton(stringResource(R.string.f_subtitles), true, onClick = { openPanel("subtitles") })
                        choiceButton(stringResource(R.string.f_quality), true, onClick = { openPanel("quality") })
                        // The episodes sheet can be opened only from this button, which needs a
                        // non-empty episode list.
                        if (ui.episodes.isNotEmpty()) {
                            choiceButton(stringResource(R.string.f_episodes), true, onClick = { openPanel("episodes") })
                        }
                        choiceButton(stringResource(R.string.f_details), true, onClick = { openPanel("details") })
                    }
                }
            }
        }

        // Drawn after the overlay, so the card sits above it in the centre. It shows whenever
        // upNext is set, whatever the value of osd.
        ui.upNext?.let { upNext ->
            Column(
                Modifier
                    .align(Alignment.Center)
                    .padding(40.dp)
                    .width(320.dp)
                    .background(palette.card, RoundedCornerShape(16.dp))
                    .padding(16.dp)
                    .testTag("f-up-next"),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Label(stringResource(R.string.f_next), textStyle(18.sp, FontWeight.SemiBold))
                // Drops null and empty parts before joining, and a countdown of 0 or less is
                // dropped as well. With a non-empty code, an empty name and a countdown of 10, the
                // line is the code followed by " · 10".
                Label(
                    listOf(upNext.code, upNext.name, upNext.countdownSec.takeIf { it > 0 }?.toString())
                        .filterNotNull()
                        .filter { it.isNotEmpty() }
                        .joinToString(" · "),
                    textStyle(15.sp),
                )
                choiceButton(stringResource(R.string.f_play), true, selected = true, onClick = ActionDispatcher(host, 10) as () -> Unit)
                choiceButton(stringResource(R.string.f_not_now), true, onClick = ActionDispatcher(host, 13) as () -> Unit)
            }
        }

        // Drawn last, so the sheet covers everything else while panel holds a name.
        panel.value?.let { name ->
            val sheetFocus = remember(name) { FocusRequester() }
            LaunchedEffect(name) {
                sheetFocus.requestFocus()
            }
            // Dimmed backdrop; a click outside the sheet closes it.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.65f))
                    .clickable { panel.value = null },
            )
            // Anchored to the right edge, at most 480 dp tall, and scrollable when the content is
            // longer.
            Column(
                Modifier
                    .align(Alignment.CenterEnd)
                    .width(440.dp)
                    .fillMaxWidth()
                    .heightIn(max = 480.dp)
                    .background(palette.card, RoundedCornerShape(20.dp))
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState())
                    .testTag("f-player-sheet"),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                choiceButton(
                    stringResource(R.string.f_close),
                    true,
                    Modifier.focusRequester(sheetFocus),
                    onClick = { panel.value = null },
                )
                // Unknown names fall back to the details title, matching the else branch of the
                // content below.
                val title = when (name) {
                    "episodes" -> R.string.f_episodes
                    "audio" -> R.string.f_audio
                    "subtitles" -> R.string.f_subtitles
                    "quality" -> R.string.f_quality
                    else -> R.string.f_details
                }
                Label(stringResource(title), textStyle(24.sp, FontWeight.SemiBold))

                // Picking an episode plays it and closes the sheet. The other sheets stay open
                // after a choice.
                when (name) {
                    "episodes" -> episodeList(ui.episodes, onPick = {
                        host.playEpisode(it.season, it.episode)
                        panel.value = null
                    })
                    "audio" -> {
                        if (ui.audio.isEmpty()) {
                            Label(stringResource(R.string.f_unavailable_tracks), textStyle(15.sp))
                        }
                        // Each track's list position is passed straight to selectAudio. An empty
                        // list shows the message and still offers the offset control.
                        ui.audio.forEachIndexed { index, track ->
                            choiceButton(
                                track.label,
                                true,
                                selected = track.selected,
                                onClick = { host.selectAudio(index) },
                            )
                        }
                        // Steps are 100 ms. Both offsets are sent each time, with the subtitle
                        // offset passed unchanged.
                        offsetControl(
                            offsetMs = ui.audioOffsetMs,
                            onEarlier = { host.timing(ui.audioOffsetMs - 100, ui.subtitleOffsetMs) },
                            onLater = { host.timing(ui.audioOffsetMs + 100, ui.subtitleOffsetMs) },
                        )
                    }
                    "subtitles" -> {
                        // First row is "off"; the rest list loaded tracks.
                        choiceButton(
                            stringResource(R.string.f_off),
                            true,
                            selected = !ui.subtitlesOn,
                            onClick = { host.selectSubtitle(-1) },
                        )
                        // A track shows as selected only while subtitles are on, so with subtitles
                        // off only the off row is highlighted.
                        ui.subtitles.forEachIndexed { index, track ->
                            choiceButton(
                                track.label,
                                true,
                                selected = track.selected && ui.subtitlesOn,
                                onClick = { host.selectSubtitle(index) },
                            )
                        }
                        // Same 100 ms steps as the audio control, but only the subtitle offset
                        // changes.
                        offsetControl(
                            offsetMs = ui.subtitleOffsetMs,
                            onEarlier = { host.timing(ui.audioOffsetMs, ui.subtitleOffsetMs - 100) },
                            onLater = { host.timing(ui.audioOffsetMs, ui.subtitleOffsetMs + 100) },
                        )
                        Label(stringResource(R.string.f_size), textStyle(17.sp, FontWeight.SemiBold))
                        // Each size key goes to PlayerActivity.setSubtitleSize with the context.
                        // None of these buttons is marked selected.
                        for ((size, label) in listOf(
                            "small" to R.string.f_small,
                            "medium" to R.string.f_medium,
                            "large" to R.string.f_large,
                            "xlarge" to R.string.f_xlarge,
                        )) {
                            choiceButton(
                                stringResource(label),
                                true,
                                onClick = { PlayerActivity.setSubtitleSize(context, size) },
                            )
                        }
                    }
                    "quality" -> {
                        // Auto is highlighted whenever qualityAuto is set. A tier is highlighted
                        // only when auto is off and the tier equals ui.tier.
                        choiceButton(
                            stringResource(R.string.f_auto),
                            true,
                            selected = ui.qualityAuto,
                            onClick = { host.selectQuality("auto") },
                        )
                        for (tier in ui.qualities) {
                            choiceButton(
                                tier,
                                true,
                                selected = !ui.qualityAuto && ui.tier == tier,
                                onClick = { host.selectQuality(tier) },
                            )
                        }
                    }
                    else -> {
                        // The details sheet, reached by the details button and by any unmatched
                        // name.
                        Label(ui.title, textStyle(22.sp, FontWeight.SemiBold))
                        Label(ui.subline, textStyle(14.sp))
                        if (ui.description.isNotEmpty()) {
                            Label(ui.description, textStyle(16.sp))
                        }
                    }
                }
            }
        }
    }
}

/** Episode picker: season chips when there is more than one season, then the chosen season's episodes. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun episodeList(
    episodes: List<EpisodeChoice>,
    onPick: (EpisodeChoice) -> Unit,
) {
    // Seasons keep the order in which they first appear in episodes.
    val seasons = remember(episodes) { episodes.map { it.season }.distinct() }
    // Starts on the season of the current episode, else on the last season, else null for an empty
    // list. It resets when episodes changes, and chip taps change it in between.
    val selectedSeason = remember(episodes) {
        mutableStateOf(episodes.firstOrNull { it.current }?.season ?: seasons.lastOrNull())
    }
    // Chips appear only when there is more than one season. With a single season, its episodes
    // show straight away.
    if (seasons.size > 1) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            seasons.forEach { season ->
                choiceButton(
                    "S$season",
                    true,
                    selected = season == selectedSeason.value,
                    onClick = { selectedSeason.value = season },
                )
            }
        }
    }
    // With a null season nothing matches, so an empty list draws no rows.
    val shown = episodes.filter { it.season == selectedSeason.value }
    for (episode in shown) {
        choiceButton(
            "S${episode.season} E${episode.episode} ${episode.title}",
            true,
            selected = episode.current,
            onClick = { onPick(episode) },
        )
    }
}

/** Focusable pill button; inverts its colours while focused. */
@Composable
fun choiceButton(
    text: String,
    large: Boolean,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    description: String = text,
    onClick: () -> Unit,
) {
    // This local focus flag drives the look. The focus itself comes from clickable, which makes
    // the box focusable.
    val focused = remember { mutableStateOf(false) }
    val palette = LocalPalette.current
    // Focus wins over selected, so a focused selected button shows the focus colours. Border and
    // background come before padding, so they cover the whole pill.
    Box(
        modifier
            .heightIn(min = 48.dp)
            .onFocusChanged { focused.value = it.isFocused }
            .border(
                if (focused.value) 3.dp else 1.dp,
                if (focused.value) palette.focusRing else palette.border,
                CircleShape,
            )
            .background(
                if (focused.value) palette.text else if (selected) palette.accent else palette.surface,
                CircleShape,
            )
            .semantics { contentDescription = description }
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // While focused, the text takes the background colour so it contrasts with the
        // text-coloured fill.
        Label(
            text,
            textStyle(
                if (large) 16.sp else 14.sp,
                FontWeight.Medium,
                if (focused.value) palette.background else palette.text,
            ),
            maxLines = 2,
        )
    }
}

/** Round focusable icon button. */
@Composable
fun iconButton(
    icon: ImageVector,
    label: String,
    large: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Same focus scheme as choiceButton, except the border is 0 dp until focused and the size is
    // fixed at 48 dp.
    val focused = remember { mutableStateOf(false) }
    val palette = LocalPalette.current
    Box(
        modifier
            .size(48.dp)
            .onFocusChanged { focused.value = it.isFocused }
            .background(if (focused.value) palette.text else palette.surface, CircleShape)
            .border(
                if (focused.value) 3.dp else 0.dp,
                if (focused.value) palette.focusRing else Color.Transparent,
                CircleShape,
            )
            .semantics { contentDescription = label }
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // large only changes the glyph size, 26 dp versus 24 dp.
        Glyph(icon, (if (large) 26 else 24).dp, if (focused.value) palette.background else palette.text)
    }
}

/** Buffering surface: the title's logo (or its name) above the spinner. */
@Composable
fun loadingState(ui: PlayerUi, modifier: Modifier) {
    // Resolved outside the semantics block, because stringResource is composable and that block is
    // not.
    val loading = stringResource(R.string.f_loading)
    Column(
        modifier = modifier.padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The identity is skipped in the BUFFERING phase, and when there is neither a logo nor a
        // title. The spinner shows in every case.
        if (ui.phase != PlayerPhase.BUFFERING && (ui.logo != null || ui.title.isNotEmpty())) {
            // Falls back to the plain title when there is no logo or it fails to load.
            val showTitle = remember(ui.logo) { mutableStateOf(ui.logo == null) }
            // clearAndSetSemantics with an empty block hides the logo or title from accessibility,
            // leaving the spinner's description as the spoken text.
            Box(
                Modifier
                    .testTag("f-player-loading-identity")
                    .clearAndSetSemantics { }
                    .width(420.dp)
                    .heightIn(max = 170.dp),
                contentAlignment = Alignment.Center,
            ) {
                if (!showTitle.value) {
                    // A failed load flips the flag, and the next composition shows the title in
                    // place of the image.
                    RemoteImage(
                        ui.logo,
                        ImageKind.LOGO,
                        Modifier.fillMaxWidth().heightIn(max = 170.dp),
                        contentScale = ContentScale.Fit,
                        background = Color.Transparent,
                        onFailure = { showTitle.value = true },
                    )
                } else {
                    Label(ui.title, textStyle(40.sp, FontWeight.Bold), maxLines = 2)
                }
            }
        }
        Spinner(
            132.dp,
            Modifier
                .testTag("f-player-loading")
                .semantics { contentDescription = loading },
        )
    }
}

/** Seek bar: D-pad left/right, tap and accessibility actions all seek. */
@Composable
fun progressBar(ui: PlayerUi, host: PlayerHost, onActivity: () -> Unit) {
    val focused = remember { mutableStateOf(false) }
    val palette = LocalPalette.current
    // fraction stays 0 when duration is 0 or less, so there is no division by zero. Otherwise it
    // is the seek target or position divided by duration, clamped to 0..1. For example, 900,000 ms
    // of 3,600,000 ms gives 0.25.
    var fraction = 0f
    if (ui.durationMs > 0L) {
        fraction = ((ui.seekingToMs ?: ui.positionMs).toFloat() / ui.durationMs).coerceIn(0f, 1f)
    }
    val label = stringResource(R.string.f_position)
    Box(
        Modifier
            .fillMaxWidth(1f)
            .height(48.dp)
            .testTag("f-player-progress")
            .onFocusChanged { focused.value = it.isFocused }
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Only key-down events act. Left and right are consumed by returning true, so
                // focus does not leave the bar. Other keys return false and keep normal
                // navigation.
                when (event.key) {
                    Key.DirectionLeft -> {
                        // Relative 10 s steps go through seekBy, which leaves the position
                        // arithmetic to the host.
                        host.seekBy(-10_000L)
                        onActivity()
                        true
                    }
                    Key.DirectionRight -> {
                        host.seekBy(10_000L)
                        onActivity()
                        true
                    }
                    else -> false
                }
            }
            .focusable()
            .semantics {
                // Exposes the bar to accessibility as a 0..1 range, using the same fraction as the
                // drawing.
                contentDescription = label
                progressBarRangeInfo = ProgressBarRangeInfo(fraction, 0f..1f)
                // setProgress receives a value in 0..1. For example, 0.5 with a 3,600,000 ms
                // duration seeks to 1,800,000 ms.
                setProgress { value ->
                    host.seekTo((value * ui.durationMs).toLong())
                    onActivity()
                    true
                }
            }
            .pointerInput(ui.durationMs) {
                // Keyed on duration, so the tap handler restarts with the current duration. Taps
                // are ignored while duration is 0 or less. A tap at 480 px on a 1920 px bar with a
                // 3,600,000 ms duration seeks to 900,000 ms.
                detectTapGestures { offset ->
                    if (ui.durationMs > 0L) {
                        host.seekTo((offset.x / size.width * ui.durationMs).toLong())
                        onActivity()
                    }
                }
            },
        contentAlignment = Alignment.CenterStart,
    ) {
        // The full-width track sits underneath, and the accent fill on top spans fraction of the
        // width. Both grow from 4 to 8 dp thick while focused.
        Box(
            Modifier
                .fillMaxWidth(1f)
                .height(if (focused.value) 8.dp else 4.dp)
                .background(palette.muted.copy(alpha = 0.4f), CircleShape),
        )
        Box(
            Modifier
                .fillMaxWidth(fraction)
                .height(if (focused.value) 8.dp else 4.dp)
                .background(palette.accent, CircleShape),
        )
    }
}

/** Sync offset readout with earlier/later nudges. */
@Composable
fun offsetControl(
    offsetMs: Long,
    onEarlier: () -> Unit,
    onLater: () -> Unit,
) {
    // Locale.ROOT keeps a dot as the decimal separator, and the + flag prints a sign for every
    // value. 1500 ms reads "+1.5 s" and -100 ms reads "-0.1 s".
    Label(
        "${stringResource(R.string.f_timing)} ${String.format(Locale.ROOT, "%+.1f s", offsetMs / 1000.0)}",
        textStyle(15.sp),
    )
    // The two callbacks only report the press; the caller chooses the step and sends it to the
    // host.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        choiceButton(stringResource(R.string.f_earlier), true, onClick = onEarlier)
        choiceButton(stringResource(R.string.f_later), true, onClick = onLater)
    }
}
