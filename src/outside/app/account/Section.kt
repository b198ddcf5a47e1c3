package app.account

/**
 * Groups MediaItem rows under a type label, held in a mutable ArrayList.
 */
data class Section(
    val type: String,
    val items: ArrayList<MediaRow.MediaItem>
)
