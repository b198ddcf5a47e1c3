package tv.dorvonor.core.net

/** An invite to a room, with the profile that sent it. */
data class RoomInvite(
    val id: String,
    val roomId: String,
    val expiresAt: Long,
    val from: PublicProfile,
)
