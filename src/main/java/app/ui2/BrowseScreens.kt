/*
 * Builds the TV browse screens: a library grid with filter cards, a per-kind browser with category
 * chips and a hero backdrop, a collection grid, and a continue-watching rail of progress cards.
 * LibraryScreen, BrowseKind and CollectionScreen each get a state holder from the navigator's
 * store, keyed by the route current at first composition, and scroll a LazyColumn whose focused
 * children are placed by ScreenScrollSpec. Focus callbacks on chips, filter cards and posters
 * launch scrollToItem, which animates unless reduced motion is on. Paging objects are advanced by
 * LoadMoreEffect and by the load-more item that gridContent appends. gridContent lays the items
 * out in rows of eight, with loading, empty, retry and end states.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package app.ui2

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.zIndex
import kotlinx.coroutines.launch

import app.artwork.ArtImage
import app.artwork.ImageKind as ArtKind
import app.backdrop.HeroBackdrop
import app.account.FontResult as Catalog
import app.account.ChipItem
import app.account.ContinueItem
import app.browse.LibraryModel
import app.account.RowsController as PagedItems
import app.browse.RailController
import app.browse.SortOrder
import app.browse.TimeLeft
import app.browse.WatchedFilter
import app.icons.IconCatalog
import app.navigation.LocalNavigator
import app.routes.Route
import app.routes.RouteKind
import app.ui.AppIcon
import app.ui.errorText
import app.ui.AppButton as PillButton
import app.ui.AppText as StyledText
import app.ui.focusCard
import app.media.ui.focusRing
import app.theme.textStyle
import androidx.compose.animation.core.FastOutSlowInEasing as AppEasing
import app.ui.content.FocusRingWidth
import app.theme.LocalAppColors
import app.theme.LocalLowEnd
import app.theme.scaledDp as scaled
import tv.dorvonor.core.net.Item
import tv.dorvonor.tv.R
import java.text.Collator

/**
 * Provided through LocalBringIntoViewSpec to the LazyColumns of the three screens, so it decides
 * how far each list scrolls when a focused child asks to be brought into view.
 */
val ScreenScrollSpec: BringIntoViewSpec = object : BringIntoViewSpec {
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
        // Keeps the focused child at a fixed pivot near the top of the viewport.
        val pivot = (containerSize - size) * 0.3f
        // Example: with a 1000 px container and a 300 px child, the pivot is 210. A child at
        // offset 500 gives a distance of 290, which leaves its top at 210. A negative result
        // scrolls back. The distance is returned even when the child is already fully visible, so
        // every focus change moves the child to the pivot.
        return offset - pivot
    }
}

/**
 * Shows a horizontal row of pill buttons: an "all" entry with a null row id, then one entry per
 * ChipItem. The entry matching selected is drawn as primary, and a click reports that entry's row
 * id, or null for "all".
 */
@Composable
fun categoryPicker(
    cats: List<ChipItem>,
    selected: String?,
    focusRequester: FocusRequester,
    onFocused: () -> Unit,
    onSelect: (String?) -> Unit,
) {
    // The list state is remembered inside this composable rather than passed in, so it restarts at
    // index 0 whenever the picker enters composition. The effect below then jumps it to the
    // selected chip.
    val listState = remember { LazyListState(0, 0) }
    val scope = rememberCoroutineScope()
    val reducedMotion = LocalLowEnd.current.reducedMotion
    val all = stringResource(R.string.dorvonor_ui_library_all)
    // Each pair holds a row id and a label. The null id stands for "all", so it matches when
    // selected is null.
    val items = listOf<Pair<String?, String>>(null to all) + cats.map { it.row to it.name }
    // If selected matches no chip, indexOfFirst returns -1 and coerceAtLeast turns it into 0. For
    // example, selected "x" with no such row highlights and scrolls to the "all" chip.
    val focusIndex = items.indexOfFirst { it.first == selected }.coerceAtLeast(0)
    // Keyed on focusIndex, so it runs again only when the selected chip's position changes. This
    // jump is instant, unlike the focus-driven scroll below.
    LaunchedEffect(focusIndex) { listState.scrollToItem(focusIndex) }
    // The large end padding leaves room for chips near the end of the row to scroll toward the
    // start padding.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .height(scaled(80))
            .focusRequester(focusRequester)
            .focusGroup(),
        state = listState,
        contentPadding = PaddingValues(start = scaled(120f), top = scaled(12), end = scaled(600)),
        horizontalArrangement = Arrangement.spacedBy(scaled(12)),
    ) {
        itemsIndexed(items) { index, (row, label) ->
            PillButton(
                label,
                Modifier.onFocusChanged {
                    // Each chip that gains focus reports onFocused, which BrowseKind uses to
                    // scroll its list to the top. The chip is then scrolled to the first slot of
                    // the row, with animation unless reduced motion is on.
                    if (it.isFocused) {
                        onFocused()
                        scope.launch { scrollToItem(listState, index, !reducedMotion) }
                    }
                },
                primary = index == focusIndex,
                onClick = { onSelect(row) },
            )
        }
    }
}

/**
 * Restarts whenever the list state or the paging object changes identity. A null paging object
 * leaves nothing to watch, so the effect ends at once.
 */
@Composable
fun LoadMoreEffect(listState: LazyListState, paging: PagedItems?) {
    LaunchedEffect(listState, paging) {
        if (paging == null) return@LaunchedEffect
        // snapshotFlow emits only when the last visible index changes. An empty layout reports 0.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last ->
                if (last >= listState.layoutInfo.totalItemsCount - 3 && paging.nextPage != null && !paging.isLoading) {
                    paging.loadNextPage()
                }
            }
    }
}

/**
 * Shows a muted message of up to three lines. A retry button is added only when onRetry is
 * non-null.
 */
@Composable
internal fun ErrorState(message: String, onRetry: (() -> Unit)?) {
    val focusRequester = remember { FocusRequester() }
    Column(
        Modifier.padding(start = scaled(120f), top = scaled(28)),
        verticalArrangement = Arrangement.spacedBy(scaled(20)),
    ) {
        StyledText(message, textStyle(24, color = LocalAppColors.current.muted, lineHeight = 32), maxLines = 3)
        if (onRetry != null) {
            PillButton(
                stringResource(R.string.b_try_again),
                primary = true,
                focusRequester = focusRequester,
                onClick = onRetry,
            )
            // This effect sits inside the branch, so it runs when the retry button first enters
            // composition and moves focus onto it.
            LaunchedEffect(Unit) { focusRequester.requestFocus() }
        }
    }
}

@Composable
internal fun LoadingPlaceholder() {
    val colors = LocalAppColors.current
    Column(
        Modifier.padding(start = scaled(120f), top = scaled(36f)),
        verticalArrangement = Arrangement.spacedBy(scaled(36f)),
    ) {
        repeat(2) {
            Row(horizontalArrangement = Arrangement.spacedBy(scaled(16f))) {
                repeat(8) {
                    Box(
                        Modifier
                            .width(scaled(184f))
                            .height(scaled(276f))
                            .clip(RoundedCornerShape(scaled(9)))
                            .background(colors.surfaceAlt)
                    )
                }
            }
        }
    }
}

/**
 * Shows a banner with a text and a button that opens the plans screen through the navigator. Focus
 * changes seen by the Row are reported to onFocused, which RowsSection passes as a scroll to the
 * top of its list.
 */
@Composable
internal fun BillingBanner(onFocused: () -> Unit) {
    val navigator = LocalNavigator.current
    val colors = LocalAppColors.current
    Row(
        Modifier
            .testTag("billing-banner")
            .padding(start = scaled(120f), end = scaled(48f), bottom = scaled(36f))
            .width(scaled(900))
            .clip(RoundedCornerShape(scaled(14)))
            .background(colors.surface)
            .border(scaled(1), colors.border, RoundedCornerShape(scaled(14)))
            .onFocusChanged { if (it.isFocused) onFocused() }
            .padding(horizontal = scaled(20), vertical = scaled(12)),
        horizontalArrangement = Arrangement.spacedBy(scaled(16)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StyledText(
            stringResource(R.string.dorvonor_ui_bill_watch_everything),
            textStyle(24, color = colors.text, lineHeight = 30),
            Modifier.weight(1f),
            maxLines = 2,
        )
        PillButton(
            stringResource(R.string.dorvonor_ui_bill_see_plans),
            primary = true,
            onClick = { navigator.openPlans() },
        )
    }
}

/**
 * Draws a 420×236 card with artwork, a time-left badge, the title with its episode lines, and a
 * progress bar. The card scales up and shows a ring while focused.
 */
@Composable
fun ContinueWatchingCard(
    progressItem: ContinueItem,
    focusRequester: FocusRequester,
    onFocused: () -> Unit,
    onClick: () -> Unit,
) {
    val colors = LocalAppColors.current
    val reducedMotion = LocalLowEnd.current.reducedMotion
    var focused by remember { mutableStateOf(false) }
    // The focus flag drives a 0-to-1 animation over 130 ms, or 0 ms with reduced motion. The scale
    // and the ring both read this value.
    val focusProgress by animateFloatAsState(
        if (focused) 1f else 0f,
        tween(if (reducedMotion) 0 else 130, easing = AppEasing),
        label = "cw",
    )

    val progress = progressItem.progress
    val title = progressItem.title
    val position = progress.position
    val duration = progress.duration
    // Values are divided by 60 to get minutes. Position is clamped to duration, and the result is
    // at least 1 minute. Example: duration 5400 and position 1500 leave 3900, which is 65 minutes,
    // so the result is Hours(1, 5). A zero duration or zero position gives Unknown.
    val remaining: TimeLeft = if (duration > 0.0 && position > 0.0) {
        val minutes = maxOf(1, (maxOf(0.0, duration - minOf(position, duration)) / 60).toInt())
        if (minutes < 60) TimeLeft.Minutes(minutes) else TimeLeft.Hours(minutes / 60, minutes % 60)
    } else {
        TimeLeft.Unknown
    }
    // Unknown shows the plain continue text. Hours with zero leftover minutes drop the minutes
    // part, so 120 minutes reads "2h" and 65 minutes reads "1h 5m".
    val badge = when (remaining) {
        TimeLeft.Unknown -> stringResource(R.string.dorvonor_cw_continue)
        is TimeLeft.Minutes -> stringResource(R.string.dorvonor_cw_min_left, remaining.minutes)
        is TimeLeft.Hours -> stringResource(
            R.string.dorvonor_cw_time_left,
            if (remaining.minutes > 0) "${remaining.hours}h ${remaining.minutes}m" else "${remaining.hours}h",
        )
    }
    // This text is handed to focusCard. It joins the title name and the formatted episode with a
    // space, and leaves the episode out when formatEpisode returns null.
    val resume = stringResource(
        R.string.b_continue_label,
        listOfNotNull(title.item.name, progressItem.formatEpisode()).joinToString(" "),
    )
    val shape = RoundedCornerShape(scaled(24))
    val ringWidth = scaled(6)

    // The zIndex goes up to 2 while focused, so the enlarged card draws over its neighbours in the
    // rail.
    Box(
        Modifier
            .testTag("continue-card")
            .size(scaled(420), scaled(236))
            .zIndex(if (focused) 2f else 0f)
            .focusCard(
                focusRequester,
                resume,
                onFocusChanged = {
                    focused = it.isFocused
                    if (it.isFocused) onFocused()
                },
                onClick = onClick,
            ),
    ) {
        Box(
            Modifier
                .matchParentSize()
                .graphicsLayer {
                    // Grows the card by the ring width on each side while focused.
                    if (!reducedMotion && size.minDimension > 0f) {
                        // Example: with a 6 px ring on a 420×236 px card at full focus, grow is 12
                        // px, so scaleX is about 1.029 and scaleY about 1.051. The minDimension
                        // guard avoids dividing by zero before the card is laid out.
                        val grow = ringWidth.toPx() * 2 * focusProgress
                        scaleX = 1f + grow / size.width
                        scaleY = 1f + grow / size.height
                    }
                }
                .focusRing(focusProgress, FocusRingWidth, scaled(24), colors.focusRing)
                .clip(shape)
                .background(Brush.linearGradient(listOf(Color(0xFF393939), Color(0xFF111111)))),
        ) {
            // Uses the backdrop when there is one, otherwise the poster, and passes the matching
            // image kind.
            ArtImage(
                title.item.background ?: title.item.poster,
                if (title.item.background != null) ArtKind.BACKDROP else ArtKind.POSTER,
                Modifier.matchParentSize(),
                background = Color.Transparent,
            )
            // Scrim that darkens the lower part for text contrast.
            Box(
                Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            0f to Color.Transparent,
                            0.45f to Color.Transparent,
                            0.78f to colors.background.copy(alpha = 0.7f),
                            1f to colors.background.copy(alpha = 0.95f),
                        )
                    )
            )
            // This is the time-left badge pinned to the top-right corner over the artwork.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(scaled(16))
                    .clip(RoundedCornerShape(scaled(8)))
                    .background(Color(0xE0131313))
                    .padding(horizontal = scaled(16), vertical = scaled(8)),
            ) {
                StyledText(badge, textStyle(22, FontWeight.SemiBold, Color(0xF0FFFFFF), 28), maxLines = 1)
            }
            Column(
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = scaled(24), end = scaled(24), bottom = scaled(24)),
            ) {
                // formatEpisode is called again here and, when non-null, is drawn above the title.
                val subtitle = progressItem.formatEpisode()
                if (subtitle != null) {
                    StyledText(subtitle, textStyle(24, color = Color(0xE0FFFFFF), lineHeight = 32), maxLines = 1)
                }
                StyledText(title.item.name, textStyle(30, FontWeight.Bold, Color.White, 38), maxLines = 1)
                // Looks up the episode title only when both season and episode are set. It takes
                // the first matching season, then the first matching episode, and treats an empty
                // title as missing.
                val episodeTitle = if (progress.season != null && progress.episode != null) {
                    title.seasons.firstOrNull { it.season == progress.season }
                        ?.episodes
                        ?.firstOrNull { it.episode == progress.episode }
                        ?.title
                        ?.takeIf { it.isNotEmpty() }
                } else {
                    null
                }
                if (episodeTitle != null) {
                    StyledText(episodeTitle, textStyle(24, color = Color(0xB8FFFFFF), lineHeight = 32), maxLines = 1)
                }
            }
            // This is the progress track along the bottom edge. The inner box fills part of its
            // width.
            Box(
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = scaled(20), end = scaled(20), bottom = scaled(8))
                    .fillMaxWidth()
                    .height(scaled(6))
                    .clip(CircleShape)
                    .background(Color(0x4D000000)),
            ) {
                // The fill fraction is position over duration, clamped to 0–1, so 1500 of 5400
                // fills about 28%. A zero duration leaves the bar empty.
                Box(
                    Modifier
                        .fillMaxWidth(
                            if (progress.duration > 0.0) {
                                (progress.position / progress.duration).coerceIn(0.0, 1.0).toFloat()
                            } else {
                                0f
                            }
                        )
                        .height(scaled(6))
                        .background(colors.accent)
                )
            }
        }
    }
}

/**
 * Reads items and pendingCount from the RailController. It shows one ContinueWatchingCard per
 * item, followed by grey placeholders for pending entries.
 */
@Composable
internal fun RailController.ContinueWatchingRail(onFocused: () -> Unit, onFocusRow: (Int) -> Unit) {
    val navigator = LocalNavigator.current
    val colors = LocalAppColors.current
    val reducedMotion = LocalLowEnd.current.reducedMotion
    val listState = remember { LazyListState(0, 0) }
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    // Set when any card in the rail has focus. It turns the heading white instead of muted.
    var railFocused by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        StyledText(
            stringResource(R.string.dorvonor_ui_me_continue),
            textStyle(26, FontWeight.ExtraBold, if (railFocused) Color.White else colors.muted, 30f),
            Modifier.padding(start = scaled(120f)),
            maxLines = 1,
        )
        Spacer(Modifier.height(scaled(14f)))
        LazyRow(
            modifier = Modifier
                .testTag("rail:continue")
                .fillMaxWidth()
                .height(scaled(260))
                .onFocusChanged {
                    // hasFocus is true while any card inside the group is focused, so moving
                    // between cards keeps the rail marked as focused.
                    railFocused = it.hasFocus
                    if (it.hasFocus) onFocused()
                }
                .focusRequester(focusRequester)
                .focusGroup(),
            state = listState,
            contentPadding = PaddingValues(start = scaled(120f), top = scaled(12), end = scaled(1200)),
            horizontalArrangement = Arrangement.spacedBy(scaled(16f)),
        ) {
            // Each card gets its own remembered requester. Focusing a card reports row 0 to the
            // parent and scrolls that card to the start of the rail.
            itemsIndexed(items.value) { index, entry ->
                ContinueWatchingCard(
                    entry,
                    remember { FocusRequester() },
                    onFocused = {
                        onFocusRow(0)
                        scope.launch { scrollToItem(listState, index, !reducedMotion) }
                    },
                    onClick = { navigator.openTitle(entry.title) },
                )
            }
            // Placeholders match the card size and corner radius, and are added after the real
            // cards.
            items(pendingCount.value) {
                Box(
                    Modifier
                        .size(scaled(420), scaled(236))
                        .clip(RoundedCornerShape(scaled(24)))
                        .background(colors.surfaceAlt)
                )
            }
        }
    }
}

/**
 * Shows the library: the filter cards first, then the filtered and sorted items in rows of eight
 * posters, and a loading placeholder while a page loads.
 */
@Composable
fun LibraryScreen() {
    val navigator = LocalNavigator.current
    // The route is remembered at first composition, so later recompositions keep using the same
    // state holder even after the store's current route changes.
    val route = remember { navigator.store.current() }
    val screen = navigator.store.obtain(route) { LibraryScreenState(navigator) }
    val model = screen.model
    val pagingState = model.paging
    val colors = LocalAppColors.current
    val reducedMotion = LocalLowEnd.current.reducedMotion
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // Focus is requested only when the list is at its top. A screen restored while scrolled
        // keeps its position instead of jumping to the filters.
        if (screen.listState.firstVisibleItemIndex == 0) focusRequester.requestFocus()
    }
    val paging = pagingState.value
    LoadMoreEffect(screen.listState, paging)
    val filters = model.filters
    val items = paging.items
    val watched = model.watched.value

    // An item counts as watched when "type:id" is in the watched set.
    val visible = items.withIndex().filter { (_, item) ->
        filters.watched == WatchedFilter.ALL ||
            (filters.watched == WatchedFilter.WATCHED) == watched.contains(item.type + ":" + item.id)
    }
    // PRIMARY strength compares base letters only, so names that differ only in case or accents
    // sort as equal under the default locale. The collator is created again on every
    // recomposition.
    val collator = Collator.getInstance().apply { strength = Collator.PRIMARY }
    val byName = compareBy<IndexedValue<Item>, Item>(compareBy<Item, String>(collator) { it.name }) { it.value }
    // Arguments are swapped to sort newest first. compareValues ranks null below non-null, so
    // items with no releaseInfo end up last.
    val byYear = compareBy<IndexedValue<Item>, Item>(Comparator { a, b -> compareValues(b.releaseInfo, a.releaseInfo) }) { it.value }
    // Highest rating comes first, and ties fall through to the name order chained below.
    val byRating = compareByDescending<IndexedValue<Item>> { it.value.tmdbRating }
    val sorted = when (filters.sort) {
        // ADDED keeps the filtered list in load order.
        SortOrder.ADDED -> visible
        SortOrder.TITLE_ASC -> visible.sortedWith(byName)
        SortOrder.YEAR_DESC -> visible.sortedWith(byYear then byName)
        SortOrder.RATING_DESC -> visible.sortedWith(byRating then byName)
    }
    val visibleItems = sorted.map { it.value }

    Box(Modifier.fillMaxSize().background(colors.background)) {
        CompositionLocalProvider(LocalBringIntoViewSpec provides ScreenScrollSpec) {
            // Item 0 is the filter row, so the focus callback for the filters scrolls to 0.
            LazyColumn(Modifier.fillMaxSize(), state = screen.listState) {
                item(key = "filters") {
                    DiscoverScreen(
                        model,
                        focusRequester,
                        onFocused = { scope.launch { scrollToItem(screen.listState, 0, !reducedMotion) } },
                    )
                }
                // Example: 19 visible items become rows of 8, 8 and 3. These rows have no keys, so
                // they are identified by position.
                items(visibleItems.chunked(8)) { row ->
                    Row(
                        Modifier.padding(start = scaled(120f)),
                        horizontalArrangement = Arrangement.spacedBy(scaled(16f)),
                    ) {
                        row.forEach { item ->
                            ArtImage(
                                item.poster,
                                ArtKind.POSTER,
                                Modifier
                                    .size(scaled(184f), scaled(276f))
                                    .focusCard(
                                        remember { FocusRequester() },
                                        item.name,
                                        onFocusChanged = {},
                                        onClick = { navigator.openItem(item) },
                                    ),
                                background = colors.surfaceAlt,
                            )
                        }
                    }
                }
                // The placeholder is added only while a page is loading, after all the rows.
                if (paging.isLoading) {
                    item(key = "loading") { LoadingPlaceholder() }
                }
            }
        }
    }
}

/**
 * Shows the billing banner and the continue-watching rail above the home rows. Both scroll the
 * rows list to the top when they gain focus.
 */
@Composable
internal fun RowsSection(rows: LazyListState, onFocusRow: (Int) -> Unit) {
    val navigator = LocalNavigator.current
    val current = navigator.store.entries.last()
    // The holder key is derived from the last store entry's id. For example, id 3 gives -4, so
    // each entry gets its own rows holder under the ROWS kind.
    val key = Route(RouteKind.ROWS, -1 - current.id)
    val holder = navigator.store.obtain(key) { HomeRowsState(navigator) }
    val rail = holder.rail
    val scope = rememberCoroutineScope()
    val reducedMotion = LocalLowEnd.current.reducedMotion
    // Remembered so the same lambda is reused until the scope, the list state or the
    // reduced-motion setting changes.
    val scrollToTop: () -> Unit = remember(scope, rows, reducedMotion) {
        { scope.launch { scrollToItem(rows, 0, !reducedMotion) } }
    }
    Column(Modifier.fillMaxWidth()) {
        // The banner is shown only while the plans holder's flag is true.
        if (holder.plans.showBanner.value) {
            BillingBanner(scrollToTop)
        }
        // The rail is left out only when there are no items and no pending placeholders. A zero or
        // negative pending count counts as none.
        if (!(rail.items.value.isEmpty() && rail.pendingCount.value <= 0)) {
            Box(Modifier.padding(bottom = scaled(36f))) {
                rail.ContinueWatchingRail(scrollToTop, onFocusRow)
            }
        }
    }
}

/**
 * Shows a movie or show browser: a hero backdrop, then the category chips, then a grid for the
 * chosen category. The backdrop follows the focused or opened item.
 */
@Composable
fun BrowseKind(kind: String, category: String?) {
    val navigator = LocalNavigator.current
    val route = remember { navigator.store.current() }
    val screen = navigator.store.obtain(route) { KindScreenState(navigator, kind) }
    val model = screen.model
    val reducedMotion = LocalLowEnd.current.reducedMotion
    val scope = rememberCoroutineScope()
    // With no category there is no paging object, so only the chips are shown and LoadMoreEffect
    // does nothing.
    val paging: PagedItems? = if (category == null) {
        null
    } else {
        remember(category) {
            // getOrPut keeps one PagedItems per category in the model's map. Switching back to a
            // category reuses the object, with the pages it already loaded.
            model.pages.getOrPut(category) {
                PagedItems(model.scope, { page -> model.loadPage(category, page) })
            }
        }
    }
    // The first page is requested only when the paging object has no items yet.
    LaunchedEffect(paging) {
        if (paging != null && paging.items.isEmpty()) paging.loadNextPage()
    }
    LoadMoreEffect(screen.listState, paging)
    val focusRequester = remember { FocusRequester() }
    val title = stringResource(if (kind == "movie") R.string.dorvonor_ui_nav_movies else R.string.dorvonor_ui_nav_shows)
    // Picking the chip for the current category does nothing. Any other pick navigates to that
    // kind with the new category.
    val onSelectCategory: (String?) -> Unit = { id ->
        if (id != category) navigator.openKind(kind, id)
    }
    val scrollToRow: (Int, Boolean) -> Unit = { row, animate ->
        scope.launch { scrollToItem(screen.listState, row, animate && !reducedMotion) }
    }
    // The index is ignored. Storing the item first keeps the hero showing it when the screen is
    // returned to.
    val openItem: (Int, Item) -> Unit = { _, item ->
        screen.focusedItem.value = item
        navigator.openItem(item)
    }
    Box(Modifier.fillMaxSize().background(LocalAppColors.current.background)) {
        // The hero is the focused item if there is one, otherwise the first loaded item, otherwise
        // the first featured item. With nothing loaded it is null.
        val hero = screen.focusedItem.value
            ?: (paging?.items?.take(10)?.takeIf { it.isNotEmpty() } ?: model.featured.value.toList()).firstOrNull()
        HeroBackdrop(hero)
        // The list starts 488 below the top, so the hero backdrop stays visible above it.
        Box(Modifier.fillMaxSize().padding(top = scaled(488f))) {
            CompositionLocalProvider(LocalBringIntoViewSpec provides ScreenScrollSpec) {
                LazyColumn(Modifier.fillMaxSize(), state = screen.listState) {
                    item(key = "categories") {
                        val failure = model.failure.value
                        // While the model has a failure, the chips are replaced by an error
                        // message whose retry calls model.load.
                        if (failure != null) ErrorState(errorText(failure), model::load) else categoryPicker(
                            model.categories.value,
                            category,
                            focusRequester,
                            onFocused = { scrollToRow(0, true) },
                            onSelect = onSelectCategory,
                        )
                    }
                    if (paging != null) {
                        // The title is always passed as header here, so gridContent puts a header
                        // at list index 1 and its rows start at index 2. That is why onFocusRow
                        // adds 2. For the top row, gridContent launches two scrolls: one to index
                        // 2, then one to index 0.
                        gridContent(
                            paging,
                            title,
                            onTopRowFocused = { scrollToRow(0, true) },
                            onLowerRowFocused = {},
                            onOpen = { openItem(0, it) },
                            onFocusItem = { screen.focusedItem.value = it },
                            focusRequester = focusRequester,
                            onFocusRow = { row -> scrollToRow(row + 2, true) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a 272×106 filter card with a label over a value and a chevron. Colours invert to a white
 * card while focused, and a click runs onClick.
 */
@Composable
fun FilterRow(
    label: String,
    value: String,
    focusRequester: FocusRequester?,
    onFocused: () -> Unit,
    onClick: () -> Unit,
) {
    val colors = LocalAppColors.current
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(scaled(36))
    // The ring switches between 0 and 1 with no animation. The description handed to focusCard
    // reads "label: value".
    Row(
        Modifier
            .testTag("picker")
            .width(scaled(272))
            .height(scaled(106))
            .focusRing(if (focused) 1f else 0f, scaled(3), scaled(36), colors.focusRing)
            .clip(shape)
            .background(if (focused) Color.White else colors.surfaceAlt)
            .border(scaled(1), Color(0x14FFFFFF), shape)
            .focusCard(
                focusRequester,
                "$label: $value",
                onFocusChanged = {
                    focused = it.isFocused
                    if (it.isFocused) onFocused()
                },
                onClick = onClick,
            )
            .padding(start = scaled(28), end = scaled(24)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(scaled(6))) {
            StyledText(
                label,
                textStyle(19, color = Color(if (focused) 0xFF55555A else 0xFFA6A6A8), lineHeight = 22),
                maxLines = 1,
            )
            StyledText(
                value,
                textStyle(30, FontWeight.SemiBold, if (focused) Color(0xFF0B0B0C) else Color.White, 36),
                maxLines = 1,
            )
        }
        AppIcon(IconCatalog.chevronIcon, scaled(24), if (focused) Color(0xFF0B0B0C) else colors.muted)
    }
}

/**
 * Builds the choice list for each filter on every composition and shows six FilterRow cards in a
 * focus group. Each click advances one filter with nextValue and passes the copied filters to
 * setFilters.
 */
@Composable
fun DiscoverScreen(model: LibraryModel, focusRequester: FocusRequester, onFocused: () -> Unit) {
    val filters = model.filters
    // Genres come from the map entry for the current kind. A kind with no entry offers only the
    // default choice.
    val genreChoices = listOf<Pair<String?, String>>(null to stringResource(R.string.dorvonor_ui_discover_genre_default)) +
        (model.genres[filters.kind] ?: emptyList())
    val catalogChoices = listOf(
        Catalog.POPULAR to stringResource(R.string.dorvonor_ui_catalog_popular),
        Catalog.TOP to stringResource(R.string.b_catalog_top_rated),
        Catalog.NEW to stringResource(R.string.b_catalog_new_releases),
    )
    // The first choice is "any", followed by 30 years counting down from currentYear. For a
    // current year Y, the years run from Y to Y-29.
    val yearChoices = listOf<Pair<Int?, String>>(null to stringResource(R.string.dorvonor_ui_discover_any)) +
        (0 until 30).map { model.currentYear - it }.map { year -> year to year.toString() }
    val watchedChoices = listOf(
        WatchedFilter.ALL to stringResource(R.string.dorvonor_ui_library_all),
        WatchedFilter.WATCHED to stringResource(R.string.dorvonor_ui_library_watched_value),
        WatchedFilter.UNWATCHED to stringResource(R.string.dorvonor_ui_library_unwatched),
    )
    val sortChoices = listOf(
        SortOrder.ADDED to stringResource(R.string.b_sort_added),
        SortOrder.TITLE_ASC to stringResource(R.string.b_sort_title),
        SortOrder.YEAR_DESC to stringResource(R.string.b_sort_year),
        SortOrder.RATING_DESC to stringResource(R.string.b_sort_rating),
    )

    Row(
        Modifier.focusGroup(),
        horizontalArrangement = Arrangement.spacedBy(scaled(25)),
    ) {
        // Only this first card receives the screen's focusRequester, so LibraryScreen's focus
        // request lands here. Any kind other than "movie" shows the series label, and a click
        // toggles between "movie" and "series".
        FilterRow(
            stringResource(R.string.dorvonor_ui_discover_type),
            stringResource(if (filters.kind == "movie") R.string.dorvonor_ui_type_movie else R.string.dorvonor_ui_type_series),
            focusRequester,
            onFocused,
            onClick = { model.setFilters(filters.copy(kind = if (filters.kind == "movie") "series" else "movie")) },
        )
        FilterRow(
            stringResource(R.string.dorvonor_ui_discover_catalog),
            labelFor(catalogChoices, filters.catalog),
            null,
            onFocused,
            onClick = { model.setFilters(filters.copy(catalog = nextValue(catalogChoices, filters.catalog))) },
        )
        FilterRow(
            stringResource(R.string.dorvonor_ui_discover_genre),
            labelFor(genreChoices, filters.genre),
            null,
            onFocused,
            onClick = { model.setFilters(filters.copy(genre = nextValue(genreChoices, filters.genre))) },
        )
        FilterRow(
            stringResource(R.string.dorvonor_ui_discover_year),
            labelFor(yearChoices, filters.year),
            null,
            onFocused,
            onClick = { model.setFilters(filters.copy(year = nextValue(yearChoices, filters.year))) },
        )
        FilterRow(
            stringResource(R.string.b_discover_watched),
            labelFor(watchedChoices, filters.watched),
            null,
            onFocused,
            onClick = { model.setFilters(filters.copy(watched = nextValue(watchedChoices, filters.watched))) },
        )
        FilterRow(
            stringResource(R.string.dorvonor_ui_library_sort),
            labelFor(sortChoices, filters.sort),
            null,
            onFocused,
            onClick = { model.setFilters(filters.copy(sort = nextValue(sortChoices, filters.sort))) },
        )
    }
}

/**
 * Returns the label paired with value, or the first label when no option matches. An empty list
 * throws on options[0].
 */
fun <T> labelFor(options: List<Pair<T, String>>, value: T): String {
    return options.firstOrNull { it.first == value }?.second ?: options[0].second
}

fun <T> nextValue(options: List<Pair<T, String>>, value: T): T {
    // Moves to the option after the current one, wrapping around; unknown values start at the first.
    val index = options.indexOfFirst { it.first == value }
    // Example: with 3 options and the current value at index 2, (2 + 1).mod(3) gives 0. An
    // unmatched value has index -1, which gives 0. An empty list makes mod divide by zero and
    // throw.
    return options[(index + 1).mod(options.size)].first
}

/**
 * Shows one collection as a headerless poster grid and loads its first page on entry.
 */
@Composable
fun CollectionScreen(id: String) {
    val navigator = LocalNavigator.current
    val route = remember { navigator.store.current() }
    val screen = navigator.store.obtain(route) { CollectionScreenState(navigator, id) }
    val paging = screen.model.paging
    val reducedMotion = LocalLowEnd.current.reducedMotion
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // A retained holder may already hold pages, so the first page is fetched only when nothing
        // is loaded yet.
        if (paging.items.isEmpty()) paging.loadNextPage()
    }
    LoadMoreEffect(screen.listState, paging)
    // Keyed on the boolean, so it runs again when the items go from empty to loaded. It focuses
    // the first poster only if the list is still at its top.
    LaunchedEffect(paging.items.isNotEmpty()) {
        if (paging.items.isNotEmpty() && screen.listState.firstVisibleItemIndex == 0) focusRequester.requestFocus()
    }
    Box(Modifier.fillMaxSize().background(LocalAppColors.current.background)) {
        CompositionLocalProvider(LocalBringIntoViewSpec provides ScreenScrollSpec) {
            LazyColumn(Modifier.fillMaxSize(), state = screen.listState) {
                gridContent(
                    paging,
                    null,
                    onTopRowFocused = { scope.launch { scrollToItem(screen.listState, 0, !reducedMotion) } },
                    onLowerRowFocused = {},
                    onOpen = { navigator.openItem(it) },
                    onFocusItem = {},
                    focusRequester = focusRequester,
                    onFocusRow = { row -> scope.launch { scrollToItem(screen.listState, row, !reducedMotion) } },
                )
            }
        }
    }
}

/**
 * Animated scrolling suspends until the animation ends. Otherwise the list jumps at once. Callers
 * launch it in a coroutine scope so focus handlers don't block.
 */
suspend fun scrollToItem(state: LazyListState, index: Int, animate: Boolean) {
    if (animate) {
        state.animateScrollToItem(index)
    } else {
        state.scrollToItem(index)
    }
}

/**
 * Returns a focus group whose exit property returns FocusRequester.Cancel, so directional moves
 * cannot take focus out of the group.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Modifier.trapFocus(): Modifier {
    val properties: FocusProperties.() -> Unit = remember { { exit = { FocusRequester.Cancel } } }
    return focusProperties(properties).focusGroup()
}

/**
 * Adds grid items to a LazyColumn, in this order: an optional header, an empty or error state,
 * rows of posters, an end label, and then either a retry button or a load-more sentinel.
 */
fun LazyListScope.gridContent(
    paging: PagedItems,
    header: String?,
    onTopRowFocused: () -> Unit,
    onLowerRowFocused: () -> Unit,
    onOpen: (Item) -> Unit,
    onFocusItem: (Item) -> Unit,
    focusRequester: FocusRequester,
    onFocusRow: (Int) -> Unit,
) {
    if (header != null) {
        item(key = "grid-head") {
            StyledText(
                header,
                textStyle(30, FontWeight.Bold, Color.White, 38),
                Modifier.padding(start = scaled(120f), bottom = scaled(16)),
                maxLines = 1,
            )
        }
    }
    // The paging values are read once while the items are built. Each branch below sees the same
    // snapshot.
    val loading = paging.isLoading
    val nextPage = paging.nextPage
    val items = paging.items
    // With nothing loaded and no load running, the header text is shown as the message. Retry is
    // offered only after a failed load. A null header shows an empty message.
    if (!loading && items.isEmpty()) {
        item(key = "grid-empty") {
            ErrorState(header.orEmpty(), if (paging.hasFailed) ({ paging.loadNextPage() }) else null)
        }
    }
    // 8.84f.toInt() truncates to 8, so rows hold eight items. The guard keeps the chunk size at 1
    // or more, which chunked requires.
    val columns = 8.84f.toInt()
    val rows = items.chunked(if (columns < 1) 1 else columns)
    // Each row's key is built from its first item's type and id. rowIndex is found by searching
    // rows for the first equal list.
    items(rows, key = { row -> "row:" + row.first().type + ":" + row.first().id }) { row ->
        val rowIndex = rows.indexOf(row)
        Row(
            Modifier.padding(start = scaled(120f)),
            horizontalArrangement = Arrangement.spacedBy(scaled(16f)),
        ) {
            row.forEachIndexed { column, item ->
                val requester = remember { FocusRequester() }
                ArtImage(
                    item.poster,
                    ArtKind.POSTER,
                    Modifier
                        .size(scaled(184f), scaled(276f))
                        .focusCard(
                            if (rowIndex == 0 && column == 0) focusRequester else requester,
                            item.name,
                            onFocusChanged = {
                                if (it.isFocused) {
                                    // Runs in this order: the focused item is reported, then its
                                    // row, then the top-row or lower-row callback depending on
                                    // whether rowIndex is 0.
                                    onFocusItem(item)
                                    onFocusRow(rowIndex)
                                    if (rowIndex == 0) onTopRowFocused() else onLowerRowFocused()
                                }
                            },
                            onClick = { onOpen(item) },
                        ),
                    background = Color.Transparent,
                )
            }
        }
    }
    // The header is repeated as a muted end label only when there is no next page, no failure, at
    // least one item and a non-null header.
    if (nextPage == null && !paging.hasFailed && items.isNotEmpty() && header != null) {
        item(key = "grid-end") {
            StyledText(
                header,
                textStyle(22, color = LocalAppColors.current.muted, lineHeight = 28),
                Modifier.padding(start = scaled(120f), top = scaled(24)),
                maxLines = 1,
            )
        }
    }
    // A failure with items already shown adds a retry button and returns early, so no load-more
    // sentinel is added while failed.
    if (paging.hasFailed && items.isNotEmpty()) {
        item(key = "grid-retry") {
            PillButton(
                stringResource(R.string.b_try_again),
                Modifier.padding(start = scaled(120f), top = scaled(24)),
                primary = true,
                onClick = { paging.loadNextPage() },
            )
        }
        return
    }
    // When the sentinel is composed near the end of the list, its effect loads the next page.
    // Keying on the item count runs the effect again after each page grows the list, as long as
    // the sentinel stays composed.
    if (nextPage != null && items.isNotEmpty()) {
        item(key = "grid-more") {
            LaunchedEffect(paging.items.size) { paging.loadNextPage() }
            // The spacer gives the sentinel height, so it is laid out and composed as the list
            // nears its end.
            Spacer(Modifier.height(scaled(120f)))
        }
    }
}
