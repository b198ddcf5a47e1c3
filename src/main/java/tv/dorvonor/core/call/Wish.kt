package tv.dorvonor.core.call

/** What the local side wants to share when joining a call. */
internal class Wish(
    val tv: Boolean,
    val mic: Boolean,
    val cam: Boolean,
    val micDenied: Boolean,
    val camDenied: Boolean,
    val muted: Boolean = false,
)
