/*
 * Plain value for one episode; released defaults to empty and still to null.
 */
package tv.dorvonor.core.net

data class Episode(
    val season: Int,
    val episode: Int,
    val title: String,
    val overview: String,
    val released: String = "",
    val still: String? = null,
)
