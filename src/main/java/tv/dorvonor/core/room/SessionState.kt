package tv.dorvonor.core.room

/**
 * Everything a screen will ever read out of a room, in one snapshot.
 */
data class SessionState(
    val roomId: String,
    val room: Room? = null,
    /** Our member id once seen in a snapshot; empty before the first arrives. */
    val selfId: String = "",
    val isHost: Boolean = false,
    val notice: Any? = null,
    /** True means the room is over. */
    val ended: Boolean = false,
)
