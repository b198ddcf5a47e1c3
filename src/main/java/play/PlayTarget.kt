package play

// What to load: kind, id and title, with optional season, episode, the list of seasons and a room.
data class PlayTarget(
    val kind: String,
    val id: String,
    val title: String,
    val season: Int?,
    val episode: Int?,
    val seasons: List<Any?> = emptyList(),
    /** Room to join, or null. */
    val roomId: String? = null,
)
