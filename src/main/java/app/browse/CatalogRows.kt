package app.browse

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import app.artwork.ArtImage
import app.artwork.ImageKind
import app.focus.FocusDebouncer
import app.model.HomeState
import app.player.ProfileState2
import app.theme.LocalAppColors
import app.theme.LocalLowEnd
import app.theme.PosterShape
import app.theme.scaledDp as scaled
import app.theme.textStyle
import app.ui.AppText
import app.ui.tvClickable
import app.ui2.ItemSelectAction
import app.ui2.RowsSection
import app.ui2.SuspendLoadLambda
import app.ui2.scrollToItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Row

/**
 * CatalogPage's loaded rows: the home's top section (RowsSection: the plans banner and the
 * continue-watching rail), then one row of posters per catalogue row, each paging in place as its
 * end comes into view. The first row's first poster takes [firstFocus] and Up from the first row
 * goes to the hero; a focused poster is handed to [onItemFocused] and [heroDebouncer], and its row
 * scrolls into place; a poster opens its title.
 */
@Composable
fun CatalogRows(
    heroDebouncer: FocusDebouncer,
    handler: CatalogHandler,
    catalog: HomeState,
    firstFocus: FocusRequester,
    rowFocus: Map<String, FocusRequester>,
    scope: CoroutineScope,
    services: ProfileState2,
    heroFocus: FocusRequester,
    onItemFocused: (Item) -> Unit,
) {
    val list = handler.listState
    val reducedMotion = LocalLowEnd.current.reducedMotion
    LazyColumn(
        Modifier.fillMaxSize(),
        state = list,
        contentPadding = PaddingValues(bottom = scaled(120)),
        verticalArrangement = Arrangement.spacedBy(scaled(36)),
    ) {
        item(key = "top") { RowsSection(list) { scope.launch { scrollToItem(list, 0, !reducedMotion) } } }
        itemsIndexed(catalog.rows, key = SwitchLambda(0) as (Int, Row) -> Any) { index, row ->
            val selected = handler.selectedItem.value
            // The focus comes back to the item last focused, else to the first row's first item.
            val restore = if (selected == null) { if (index == 0) 0 else -1 }
                else if (handler.selectedRow == row.id) catalog.items(row).indexOf(selected) else -1
            catalogRow(
                row,
                catalog,
                handler.listStates.getOrPut(row.id) { LazyListState(0, 0) },
                restore,
                firstFocus,
                rowFocus[row.id],
                if (index == 0) heroFocus else null,
                onFocused = { item ->
                    onItemFocused(item)
                    heroDebouncer.submit(item)
                    // ItemSelectAction reports the row one further down (the top section is the
                    // list's first item) and SuspendLoadLambda scrolls the list there.
                    ItemSelectAction(handler, { position, rowId ->
                        handler.selectedRow = rowId
                        scope.launch { SuspendLoadLambda(handler, position, !reducedMotion, 1).invoke(this) }
                    }, index, row).invoke(item)
                },
                onOpen = { services.openItem(it) },
            )
        }
    }
}

@Composable
private fun catalogRow(
    row: Row,
    catalog: HomeState,
    state: LazyListState,
    restore: Int,
    firstFocus: FocusRequester,
    rowFocus: FocusRequester?,
    up: FocusRequester?,
    onFocused: (Item) -> Unit,
    onOpen: (Item) -> Unit,
) {
    val items = catalog.items(row)
    // The next page loads once the row's last posters are in view.
    LaunchedEffect(state, row.id) {
        snapshotFlow { state.layoutInfo.let { (it.visibleItemsInfo.lastOrNull()?.index ?: -1) to it.totalItemsCount } }
            .collect { (last, total) -> if (total > 0 && last >= total - 2) catalog.loadMore(row) }
    }
    Column(Modifier.testTag("row:" + row.id)) {
        AppText(row.title, textStyle(26, FontWeight.ExtraBold, LocalAppColors.current.muted), Modifier.padding(start = scaled(120)))
        LazyRow(
            Modifier.then(if (up != null) Modifier.focusProperties { this.up = up } else Modifier).focusGroup(),
            state = state,
            contentPadding = PaddingValues(start = scaled(120), top = scaled(12), end = scaled(120)),
            horizontalArrangement = Arrangement.spacedBy(scaled(16)),
        ) {
            itemsIndexed(items, key = { _, item -> item.type + ":" + item.id }) { index, item ->
                val own = remember { FocusRequester() }
                val requester = when {
                    index == restore -> firstFocus
                    index == 0 && rowFocus != null -> rowFocus
                    else -> own
                }
                ArtImage(
                    item.poster,
                    ImageKind.POSTER,
                    Modifier
                        .size(scaled(184), scaled(276))
                        .clip(PosterShape)
                        .tvClickable(
                            requester,
                            item.name,
                            onFocusChange = { if (it.isFocused) onFocused(item) },
                            onClick = { onOpen(item) },
                        ),
                    background = LocalAppColors.current.placeholder,
                )
            }
        }
    }
}
