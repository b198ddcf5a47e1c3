/*
 * Holds one set of browse pick criteria: kind, catalog, an optional genre and year, a watched
 * filter and a sort. It prints them under the Pick label.
 */
package app.account

import app.browse.SortOrder
import app.browse.WatchedFilter

data class PickCriteria(
    val kind: String,
    val catalog: FontResult,
    val genre: String?,
    val year: Int?,
    val watched: WatchedFilter,
    val sort: SortOrder,
) {
    override fun toString(): String =
        "Pick(kind=$kind, catalog=$catalog, genre=$genre, year=$year, watched=$watched, sort=$sort)"
}
