package tv.dorvonor.core.net

// Rotten Tomatoes (critics/audience) score lookup result.
sealed interface RtAnswer {
    /** Settled: the scores. */
    data class Scores(val score: RtScore) : RtAnswer
    /** Not settled yet. */
    data object Pending : RtAnswer
    /** Settled without scores. */
    data object None : RtAnswer
}
