package tv.dorvonor.core.call

/** one tile on the call screen. */
data class CallTile(
    val memberId: String,
    val name: String,
    val color: String,
    val self: Boolean,
    val status: TileStatus,
    val mic: Boolean,
    val cam: Boolean,
    val away: Boolean,
    val speaking: Boolean,
    val video: MediaHandle?,
    val revision: Int
)
