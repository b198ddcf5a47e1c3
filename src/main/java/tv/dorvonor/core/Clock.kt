package tv.dorvonor.core

/**
 * The room's shared playback clock: media seconds [mediaTime] at server time [anchor] (ms), advancing at [rate]
 * (0 = paused), within source [epoch], ordered by [seq]. Lowered by FfiConverterTypeClock in field order.
 */
data class Clock (
    var `mediaTime`: kotlin.Double, 
    var `anchor`: kotlin.Double, 
    var `rate`: kotlin.Double, 
    var `epoch`: kotlin.UInt, 
    var `seq`: kotlin.ULong
) {
    
    companion object {
        /** A clock under the names [tv.dorvonor.core.room.Follower.publish] gives its parts. */
        operator fun invoke(positionSec: Double, at: Double, rate: Double, generation: UInt, seq: ULong): Clock =
            Clock(mediaTime = positionSec, anchor = at, rate = rate, epoch = generation, seq = seq)
    }
}
