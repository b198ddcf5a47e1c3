package tv.dorvonor.core.net

/** A device (this TV or another) signed in on the account. */
data class Device(
    val id: String,
    val name: String,
    val label: String,
    val current: Boolean,
    val lastSeenAt: Long,
    val registeredAt: Long,
)
