package app.net

import app.actions.CatalogueTask
import app.actions.ScoreRepository
import app.account.PickCriteria
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.CatalogueBrowse
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.RowPage
import tv.dorvonor.core.net.SearchResult
import tv.dorvonor.core.ui.Dorvonor

/** The open profile's client: the app's API client ([Dorvonor]). */
class StreamClient(val dorvonor: Dorvonor) {
    /** Where the detail reads a title's Rotten Tomatoes score (DetailSections.showRatingState). */
    val scoreSource = ScoreRepository(dorvonor)

    /** The catalogue's screens (CatalogueTask mode 0). */
    val api = CatalogueBrowse(dorvonor.http)

    /** The catalogue's matches for [query] (SearchModel), through CatalogueTask mode 1. */
    fun search(profileId: String, query: String): List<Item> = (CatalogueTask(this, query, profileId, 1)() as SearchResult).items

    /**
     * The genres of a kind's titles, as its catalogue screen lists them (BrowseViewModel). Its caller
     * launches this with no handler on the profile's scope, so a failed read gives no genres.
     */
    suspend fun genres(kind: String): List<String> = withContext(Dispatchers.IO) {
        runCatching {
            CatalogueBrowse(dorvonor.http).screen(if (kind == "movie") "movies" else "series", null, Dorvonor.lang())
                .rows.flatMap { it.items }.flatMap { it.genres }.distinct()
        }.getOrDefault(emptyList())
    }

    /** One page of the catalogue's row [key] for the browse [criteria] (BrowseViewModel). */
    suspend fun browse(profileId: String, key: String, criteria: PickCriteria, page: Int, pageSize: Int): RowPage = withContext(Dispatchers.IO) {
        CatalogueBrowse(dorvonor.http).row(key, null, profileId, Dorvonor.lang(), page, criteria.year)
    }
}
