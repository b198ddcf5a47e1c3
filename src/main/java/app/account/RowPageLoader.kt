/*
 * Loads one page of a browse row through RowPager and appends the items whose ids are not yet
 * listed. The merged list and the next page index are stored in pager.pages under the row id. The
 * id leaves pager.loading even when the load fails.
 */
package app.account

import app.browse.RowPager
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Row

class RowPageLoader(
    private val state: ItemListState,
    private val pager: RowPager,
    private val row: Row,
    private val pageIndex: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val items = state.items
        val loading = pager.loading
        try {
            // A failing loadPage gives null, which leaves pager.pages untouched.
            val page = runCatching { pager.loadPage(row.id, pageIndex) }.getOrNull()
            if (page != null) {
                // Only items not already in the list are appended.
                val seen = HashSet<Any?>()
                for (item in items) {
                    seen.add(item.id)
                }
                val fresh = ArrayList<Item>()
                for (item in page.row.items) {
                    if (seen.add(item.id)) {
                        fresh.add(item)
                    }
                }
                val merged = items + fresh
                var nextPage: Int? = null
                if (page.row.hasMore) {
                    val next = pageIndex + 1
                    // With pageIndex 24, next is 25, so nextPage stays null even though hasMore is
                    // true.
                    if (next < 25) {
                        nextPage = next
                    }
                }
                pager.pages[row.id] = ItemListState(merged, nextPage)
            }
        } finally {
            loading.remove(row.id)
        }
    }
}
