package app.account

/** The weekday chip keys and the year pattern of the library filters. */
object TrackGroup {
    val weekdays = listOf("mon", "tue", "wed", "thu", "fri", "sat", "sun")

    val yearRegex = Regex("\\d{4}")
}
