package tv.dorvonor.core.net

/** A row together with its page number. */
data class RowPage(
    val row: Row,
    val page: Int,
)
