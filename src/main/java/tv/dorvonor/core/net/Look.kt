package tv.dorvonor.core.net

/** The chosen avatar look. */
data class Look(
    val avatarId: String?,
    val avatarColor: String?,
    val updatedAt: Long,
)
