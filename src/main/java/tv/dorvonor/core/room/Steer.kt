package tv.dorvonor.core.room

/**
 * One decided instruction to the local player: an optional seek, play or pause, and the playback
 * rate to hold.
 */
public data class Steer(
    public val seekTo: Double? = null,
    public val play: Boolean = false,
    public val pause: Boolean = false,
    public val rate: Double = 1.0,
    /** The signed lag (seconds) this came from. */
    public val driftSec: Double? = null
)
