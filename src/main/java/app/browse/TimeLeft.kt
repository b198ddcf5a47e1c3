package app.browse

/** What is left of a started title, as the continue-watching badge shows it. */
sealed interface TimeLeft {
    data object Unknown : TimeLeft
    data class Minutes(val minutes: Int) : TimeLeft
    data class Hours(val hours: Int, val minutes: Int) : TimeLeft
}
