/*
 * Draws one titled horizontal rail of posters and puts focus back on a remembered item. The caller
 * owns the scroll state and the optional first-item requester. An item whose id equals focusKey
 * makes its own FocusRequester, keyed on focusKey. It claims focus once and then calls
 * onFocusRestored, so the caller can clear the key.
 */
package app.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import app.artwork.ArtImage
import app.artwork.ImageKind
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.theme.textStyle
import app.ui.AppText
import app.ui.tvClickable
import tv.dorvonor.core.net.Item

/**
 * A titled rail of posters scrolled by [state]. [focusRequester] goes on the first item; the item
 * whose id is [focusKey] takes focus back once, then [onFocusRestored] runs.
 */
@Composable
fun renderRail(
    railId: String,
    title: String,
    items: List<Item>,
    state: LazyListState,
    modifier: Modifier,
    focusRequester: FocusRequester? = null,
    focusKey: String? = null,
    onFocusRestored: () -> Unit = {},
    onItemClick: (Item) -> Unit,
) {
    Column(modifier.testTag(railId)) {
        AppText(title, textStyle(26, FontWeight.ExtraBold, LocalAppColors.current.muted), Modifier.padding(start = scaledDp(120)))
        LazyRow(
            state = state,
            contentPadding = PaddingValues(start = scaledDp(120), top = scaledDp(12), end = scaledDp(120)),
            horizontalArrangement = Arrangement.spacedBy(scaledDp(16)),
        ) {
            // Item keys come from SwitchLambda(1), so each item's remembered requester stays with
            // that item when the list changes.
            itemsIndexed(items, key = SwitchLambda(1) as (Int, Item) -> Any) { index, item ->
                val restore = remember(focusKey) { if (item.id == focusKey) FocusRequester() else null }
                // A restore target uses its own requester. Otherwise only index 0 takes
                // focusRequester, and with a null focusRequester no item gets one.
                Column(Modifier.width(scaledDp(184)).tvClickable(restore ?: focusRequester.takeIf { index == 0 }, item.name) { onItemClick(item) }) {
                    ArtImage(item.poster, ImageKind.POSTER, Modifier.size(scaledDp(184), scaledDp(276)))
                    AppText(item.name, textStyle(22), maxLines = 1)
                }
                // The effect is keyed on the requester, so it runs once per new requester, which
                // means once per focusKey change.
                if (restore != null) LaunchedEffect(restore) {
                    restore.requestFocus()
                    onFocusRestored()
                }
            }
        }
    }
}
