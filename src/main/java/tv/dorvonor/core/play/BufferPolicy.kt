/*
 * Picks playback buffer sizing, with a byte target set by the hdr and dv flags or scaled from
 * maxBitrate, plus fixed millisecond limits.
 */
package tv.dorvonor.core.play

internal object BufferPolicy {
    private const val MB = 1024 * 1024
    const val MIN_MS = 15_000
    const val MAX_MS = 60 * 60_000
    data class Buffer(val targetBytes: Int, val minMs: Int, val maxMs: Int, val forPlaybackMs: Int, val afterRebufferMs: Int)

    fun of(maxBitrate: Int, hdr: Boolean, dv: Boolean): Buffer {
        /**
         * Otherwise the target is maxBitrate/4, clamped to 24..96, in megabytes. For example, 200
         * gives 50 MB, and a negative value gives 24 MB.
         */
        val target = when {
            hdr && dv -> 12 * MB
            hdr -> 16 * MB
            else -> maxBitrate.coerceAtLeast(0).div(4).coerceIn(24, 96) * MB
        }
        return Buffer(target, MIN_MS, MAX_MS, 2_500, 5_000)
    }
}
