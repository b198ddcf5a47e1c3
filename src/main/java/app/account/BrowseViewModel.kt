package app.account

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.browse.SortOrder as BrowseSort
import app.browse.WatchedFilter
import app.net.StreamClient

class BrowseViewModel(
    val repository: StreamClient,
    val profileId: String,
    val scope: CoroutineScope,
    val pageSize: Int,
) {

    /** Current filter; starts on popular movies with no genre or year. */
    val filter = mutableStateOf(
        PickCriteria("movie", FontResult.POPULAR, null, null, WatchedFilter.ALL, BrowseSort.ADDED)
    )

    /** Data loaded once per media kind, keyed by kind. */
    val rowKeys = mutableStateMapOf<String, List<String>>()

    val options = mutableStateOf(emptyMap<String, String>())

    /** The active row bundle; replaced when the row key or the year changes. */
    val rows = mutableStateOf(createRow(browseCriteria()))

    /** Apply a filter toggle: a new media kind resets catalog and genre, the
     *  per-kind data is loaded once, and the row bundle is re-seated when the row
     *  is stale. */
    fun applyFilter(f: PickCriteria) {
        // Switching media kind resets the catalog to popular and clears the genre, because genre
        // ids belong to one kind.
        val filter = if (f.kind != browseCriteria().kind)
            f.copy(
                catalog = FontResult.POPULAR,
                genre   = null,
            )
        else f
        // This must be computed before filter is reassigned below, since it compares against the
        // old criteria.
        val rowStale = ProfileHelper.browseRowKey(filter) !=
            ProfileHelper.browseRowKey(browseCriteria()) ||
            filter.year != browseCriteria().year

        this.filter.value = filter
        val kind = filter.kind
        // Genres for each kind are fetched only when none are stored yet.
        if (!rowKeys.containsKey(kind)) {
            scope.launch { rowKeys[kind] = repository.genres(kind) }
        }
        if (rowStale) {
            // Cancel in-flight pages before discarding the controller.
            rows.value.job?.cancel(null)
            rows.value.reset(false)
            rows.value = createRow(filter)
            rows.value.start()
        }
    }

    /** Build the row bundle for [criteria]; its pages are loaded for the row key.
     *  A popular row without a year is flagged. */
    fun createRow(criteria: PickCriteria): RowsController {
        val key = ProfileHelper.browseRowKey(criteria)
        val year = criteria.year
        // Only the popular row without a year sets hideEmpty.
        val hideEmpty = key.endsWith(".popular") && year == null
        return RowsController(
            scope,
            { page -> repository.browse(profileId, key, criteria, page, pageSize) },
            hideEmpty,
        )
    }

    /** The current Browse criteria. */
    fun browseCriteria(): PickCriteria = filter.value
}
