package tv.dorvonor.core.net

/**
 * An avatar that can be chosen. [memberOnly] marks avatars reserved for members.
 */
data class Avatar(
    val id: String,
    val displayName: String,
    val category: String,
    val memberOnly: Boolean,
    val bgColor: String?,
)
