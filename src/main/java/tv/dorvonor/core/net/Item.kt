/*
 * Value type holding one item's ids, text fields, image references and genres; logo and tmdbRating
 * default to null.
 */
package tv.dorvonor.core.net

data class Item(
    val id: String,
    val type: String,
    val tmdbId: Long,
    val name: String,
    val description: String,
    val poster: String?,
    val background: String?,
    val releaseInfo: String,
    val genres: List<String>,
    val logo: String? = null,
    val tmdbRating: Double? = null,
)
