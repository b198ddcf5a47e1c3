package tv.dorvonor.core.room

/** One ping/pong: round trip, server-minus-local offset, and the local time it was taken (ms). */
data class TimeSample(val rttMs: Long, val offsetMs: Double, val at: Long)
