package tv.dorvonor.core.net

/** A liked title. */
data class Liked(
    val type: String,
    val id: String,
    val name: String,
    val likedAt: Long,
)
