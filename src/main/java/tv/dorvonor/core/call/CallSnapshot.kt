package tv.dorvonor.core.call

/** what the call screen renders, in one piece. */
data class CallSnapshot(
    val phase: CallPhase = CallPhase.IDLE,
    val tiles: List<CallTile> = emptyList(),
    /** others in the call beyond the tiles shown. */
    val othersInCall: Int = 0,
    val mic: Boolean = false,
    val cam: Boolean = false,
    val capturing: Boolean = false,
    val videoAllowed: Boolean = true,
    val speaker: Boolean = true,
    val notice: CallNotice? = null,
    val size: Int = 0
)
