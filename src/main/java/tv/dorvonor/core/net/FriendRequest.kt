package tv.dorvonor.core.net

/** A friendship row: when it was created and who is on the other end. */
data class FriendRequest(
    val id: String,
    val createdAt: Long,
    val who: PublicProfile,
)
