package tv.dorvonor.core.net

/** A friend's presence: whether they are online and, optionally, what they are watching. */
data class Presence(
    val online: Boolean,
    val watching: Boolean? = null,
    val roomId: String? = null,
    val title: String? = null,
)
