package tv.dorvonor.core.net

/** A search result. */
data class SearchResult(
    val region: String,
    val lang: String,
    val items: List<Item>,
)
