package app.browse

import androidx.compose.runtime.mutableStateOf
import app.account.FontResult
import app.account.PickCriteria
import app.account.RowsController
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
class LibraryModel(val scope: CoroutineScope, private val repository: StreamRepository, private val profileId: String) {
    private val current = mutableStateOf(PickCriteria("movie", FontResult.POPULAR, null, null, WatchedFilter.ALL, SortOrder.ADDED))
    val filters get() = current.value
    val genres: Map<String, List<Pair<String?, String>>> = emptyMap()
    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    val watched = mutableStateOf<Set<String>>(emptySet())
    val paging = mutableStateOf(pagingFor(filters.kind))

    /** A new type loads that type's saved titles; the other filters apply to what is loaded. */
    fun setFilters(next: PickCriteria) {
        val kindChanged = next.kind != filters.kind
        current.value = next
        if (kindChanged) {
            paging.value.job?.cancel()
            paging.value = pagingFor(next.kind)
        }
    }

    // One page: the saved titles of [kind], newest first as the server lists them.
    private fun pagingFor(kind: String) = RowsController(scope, { page ->
        val dorvonor = repository.account.dorvonor
        val (media, items) = repository.io {
            val media = ProfileListsApi(dorvonor.http).media(profileId)
            media to media.saved.filter { it.type == kind }.mapNotNull { saved ->
                runCatching { dorvonor.catalogue.title(saved.type, saved.id, profileId, Dorvonor.lang()).item }.getOrNull()
            }
        }
        watched.value = media.watched
        RowPage(Row("library", "", false, false, items), page)
    })
}
