package app.library

/** The texts of the library's filter chips; [weekdays] is keyed by TrackGroup.weekdays. */
data class FilterLabels(
    val all: String,
    val watched: String,
    val unwatched: String,
    val series: String,
    val movies: String,
    val weekdays: Map<String, String>,
)
