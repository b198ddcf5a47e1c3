/*
 * Value holder: an id, title, ranked and hasMore flags, and its item list.
 */
package tv.dorvonor.core.net

data class Row(
    val id: String,
    val title: String,
    val ranked: Boolean,
    val hasMore: Boolean,
    val items: List<Item>,
)
