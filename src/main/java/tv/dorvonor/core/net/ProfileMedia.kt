package tv.dorvonor.core.net

/** Saved titles, watched title keys and resume positions of a profile. */
data class ProfileMedia(
    val saved: List<Saved>,
    val watched: Set<String>,
    val recent: List<Progress>
)
