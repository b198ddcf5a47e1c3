package app.browse

import androidx.compose.runtime.mutableStateOf
import app.account.BrowseViewModel
import app.account.PickCriteria
import app.account.RowsController
import app.net.StreamClient
import app.player.StreamRepository
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.ProfileListsApi
import tv.dorvonor.core.net.Row
import tv.dorvonor.core.net.RowPage
import tv.dorvonor.core.ui.Dorvonor

/**
 * The library: the profile's saved titles of the chosen type, the keys of those it watched, and
 * the filters the screen applies to them.
 */
class LibraryModel(val scope: CoroutineScope, private val repository: StreamRepository, private val profileId: String, client: StreamClient) {
    /** The browse filter (BrowseViewModel): its criteria and each kind's genres, loaded once per kind. */
    private val browse = BrowseViewModel(client, profileId, scope, 20)
    val filters get() = browse.filter.value
    val genres: Map<String, List<Pair<String?, String>>> get() = browse.rowKeys.mapValues { (_, ids) -> ids.map { it to it } }
    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    val watched = mutableStateOf<Set<String>>(emptySet())
    val paging = mutableStateOf(pagingFor(filters))

    init {
        browse.applyFilter(filters)
    }

    /** A new type, genre or year loads the saved titles that match; the other filters apply to what is loaded. */
    fun setFilters(next: PickCriteria) {
        val before = filters
        browse.applyFilter(next)
        if (filters.kind != before.kind || filters.genre != before.genre || filters.year != before.year) {
            paging.value.job?.cancel()
            paging.value = pagingFor(filters)
        }
    }

    // One page: the saved titles of the criteria's kind, genre and year, newest first as the server lists them.
    private fun pagingFor(criteria: PickCriteria) = RowsController(scope, { page ->
        val kind = criteria.kind
        val dorvonor = repository.account.dorvonor
        val (media, items) = repository.io {
            val media = ProfileListsApi(dorvonor.http).media(profileId)
            media to media.saved.filter { it.type == kind }.mapNotNull { saved ->
                runCatching { dorvonor.catalogue.title(saved.type, saved.id, profileId, Dorvonor.lang()).item }.getOrNull()
            }.filter { item ->
                (criteria.genre == null || criteria.genre in item.genres) &&
                    (criteria.year == null || item.releaseInfo.startsWith(criteria.year.toString()))
            }
        }
        watched.value = media.watched
        RowPage(Row("library", "", false, false, items), page)
    })
}
