package tv.dorvonor.core.net

/**
 * A look update. The booleans say whether the matching field is to be
 * changed, separately from its value.
 */
data class LookPatch(
    val avatarId: String? = null,
    val setAvatar: Boolean = false,
    val avatarColor: String? = null,
    val setColor: Boolean = false,
)
