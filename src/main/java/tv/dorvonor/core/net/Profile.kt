package tv.dorvonor.core.net

/**
 * A profile under the account. [lookUpdatedAt], [createdAt] and [updatedAt] are epoch timestamps.
 */
data class Profile(
    val id: String,
    val accountId: String,
    val name: String,
    val revision: Long,
    val isDefault: Boolean,
    val pinEnabled: Boolean,
    val avatarId: String?,
    val avatarColor: String?,
    val homeRegion: String?,
    val lookUpdatedAt: Long,
    val createdAt: Long,
    val updatedAt: Long,
)
