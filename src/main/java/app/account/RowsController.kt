package app.account

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Row
import tv.dorvonor.core.net.RowPage

/** Loads paged rows into [items], fetching up to [pageLimit] pages per [loadNextPage] call. */
class RowsController(private val scope: CoroutineScope, private val fetcher: suspend (page: Int) -> RowPage, private val startPage: Int = 0, private val pageLimit: Int = 1) {
    /** The browse rows' form (BrowseViewModel): [hideEmpty] marks a row the screen hides while it has no items. */
    constructor(scope: CoroutineScope, fetcher: suspend (page: Int) -> RowPage, hideEmpty: Boolean) : this(scope, fetcher) {
        this.hideEmpty = hideEmpty
    }
    var hideEmpty = false; private set
    var firstRow by mutableStateOf<Row?>(null); private set
    val items = mutableStateListOf<Item>()
    var nextPage by mutableStateOf<Int?>(startPage); private set
    var isLoading by mutableStateOf(false); private set
    var hasFailed by mutableStateOf(false); private set
    var error by mutableStateOf<Throwable?>(null); private set
    var job: Job? = null
    private val pageSafetyCap = 25  // stops paging even if hasMore stays true

    fun loadNextPage() {
        // A call while loading, or after paging ended (nextPage null), is ignored.
        if (isLoading || nextPage == null) return
        isLoading = true
        hasFailed = false
        error = null
        job = scope.launch {
            try {
                var page = 0
                var cur = nextPage
                // Fetches at most pageLimit pages per call and stops early once paging ends.
                while (page < pageLimit && cur != null) {
                    val res = fetcher(cur)
                    // firstRow comes from the first page fetched; later pages only add items.
                    if (firstRow == null) firstRow = res.row
                    // Dedupe by id against the items already loaded.
                    val existing = items.map { it.id }.toHashSet()
                    // add returns false for seen ids, which also drops repeats within one page.
                    val fresh = res.row.items.filter { existing.add(it.id) }
                    items.addAll(fresh)
                    // Ends paging when the server reports no more, or when the next page would
                    // reach the cap. With a cap of 25, page 24 is the last fetched.
                    nextPage = if (res.row.hasMore && (cur + 1) < pageSafetyCap) cur + 1 else null
                    page++
                    cur = nextPage
                }
            } catch (c: CancellationException) {
                // Rethrown so cancellation isn't recorded as a failure.
                throw c
            } catch (c: Throwable) {
                hasFailed = true
                error = c
            } finally {
                // Cleared on success, failure and cancellation, so later calls aren't blocked.
                isLoading = false
            }
        }
    }

    /** Loads the first page. */
    fun start() = loadNextPage()

    /** Drops what was loaded, back to the first page; [keepLoading] leaves a running load's mark. */
    fun reset(keepLoading: Boolean) {
        items.clear()
        firstRow = null
        nextPage = startPage
        hasFailed = false
        error = null
        if (!keepLoading) isLoading = false
    }

    fun loadIfEmpty() {
        // A failed first load leaves firstRow null, so calling again retries it.
        if (firstRow == null && !isLoading) loadNextPage()
    }
}
