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

    /** The item last focused in the rows (ItemSelectAction) and its row: the focus goes back there (restoreFocus). */
    val selectedItem = mutableStateOf<Item?>(null)
    var selectedRow: String? = null

    /** Where each row's own list stands, by row id. */
    val listStates = HashMap<String, LazyListState>()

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
     * Focus to [firstFocus], which the rows give to the item last focused (the page returned to),
     * else to the first row's first item.
     */
    suspend fun restoreFocus(firstFocus: FocusRequester) {
        // The rows are laid out in the frame after the one that composed the page.
        withFrameNanos { }
        runCatching { firstFocus.requestFocus() }
    }

    private companion object {
        const val HERO_DELAY_MS = 600L
    }
}
