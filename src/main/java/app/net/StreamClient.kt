package app.net

import app.actions.ScoreRepository
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.ui.Dorvonor

/** The open profile's client: the app's API client ([Dorvonor]). */
class StreamClient(val dorvonor: Dorvonor) {
    /** Where the detail reads a title's Rotten Tomatoes score (DetailSections.showRatingState). */
    val scoreSource = ScoreRepository(dorvonor)

    /** The catalogue's matches for [query] (SearchModel). */
    fun search(profileId: String, query: String): List<Item> = dorvonor.catalogue.search(query, profileId, Dorvonor.lang()).items
}
