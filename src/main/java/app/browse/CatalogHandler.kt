package app.browse

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import app.model.Home
import app.model.HomeState
import app.player.ProfileState2
import kotlinx.coroutines.delay
import tv.dorvonor.core.net.Item

/**
 * CatalogPage's page model, kept per page visit (services.catalogPages): the home catalogue it
 * shows, the item the hero shows once the focus rests on it, and where the rows' list stands.
 */
class CatalogHandler(services: ProfileState2) {
    /** The home's catalogue, the one the route keeps in the store (it loads when the home is shown). */
    val catalog: HomeState = services.store.obtain(Home) { HomeState(services) }
    val heroItem = mutableStateOf<Item?>(null)
    val listState = LazyListState(0, 0)

    /** The hero follows the focused item once the focus stays on it; a cancelled call changes nothing, nor does null. */
    suspend fun onItemFocused(item: Item?) {
        if (item == null) return
        delay(HERO_DELAY_MS)
        heroItem.value = item
    }

    /** Asks the catalogue for more rows as the list's last rows come into view. */
    suspend fun trackScroll(catalog: HomeState) {
        snapshotFlow { listState.layoutInfo.let { (it.visibleItemsInfo.lastOrNull()?.index ?: 0) to it.totalItemsCount } }
            .collect { (last, total) -> if (total > 0 && last >= total - 2) catalog.moreRows() }
    }

    /**
     * Focus to the first row when the list is at its top; a list left scrolled (the page returned
     * to) keeps its place.
     */
    suspend fun restoreFocus(firstFocus: FocusRequester) {
        // The rows are laid out in the frame after the one that composed the page.
        withFrameNanos { }
        if (listState.firstVisibleItemIndex == 0) runCatching { firstFocus.requestFocus() }
    }

    private companion object {
        const val HERO_DELAY_MS = 600L
    }
}
