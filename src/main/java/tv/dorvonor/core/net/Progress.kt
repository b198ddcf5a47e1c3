package tv.dorvonor.core.net

/**
 * A resume position within a title or an episode, with the time of its last update.
 */
data class Progress(
    val type: String,
    val id: String,
    val season: Int?,
    val episode: Int?,
    val position: Double,
    val duration: Double,
    val updatedAt: Long
)
