package tv.dorvonor.core.net

/**
 * Minimal public profile of a user.
 */
data class PublicProfile(
    val userId: String,
    val displayName: String,
    val handle: String,
    val color: String,
    val avatar: String,
)
