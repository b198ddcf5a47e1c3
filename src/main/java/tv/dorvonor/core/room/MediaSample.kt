package tv.dorvonor.core.room

/** What the local player shows at one tick. */
data class MediaSample(val positionSec: Double, val paused: Boolean, val seeking: Boolean)
