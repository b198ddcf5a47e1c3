package tv.dorvonor.core.call

/** What a remote participant reports it is sharing. */
data class RemoteFlags(
    val mic: Boolean = false,
    val cam: Boolean = false,
    val sendingVideo: Boolean = false,
    val away: Boolean = false,
)
