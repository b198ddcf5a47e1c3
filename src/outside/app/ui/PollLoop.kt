package app.ui

import kotlin.coroutines.coroutineContext
import tv.dorvonor.core.net.Item

class PollLoop(
    val expectedId: String,
    val item: Item,
    val onFinished: () -> Any?,
    val isBuffering: u0.u0_2<Boolean>,
    val playerState: p1.w_2,
) : suspend (y9.x_2) -> Unit {
    override suspend fun invoke(scope: y9.x_2) {
        val maxPollTicks = 60
        val bufferTicksForPositionUpdate = 15
        var secondsBuffered = 0

        val offsetId = item.id
        // On an id mismatch it returns at once, without calling onFinished.
        if (expectedId != offsetId) return

        // At most 60 frame ticks. Each non-buffering tick calls a() and resets the buffering run,
        // and onFinished runs after a break or the last tick.
        for (index in 0 until maxPollTicks) {
            val buffering = isBuffering.value as Boolean
            if (buffering) {
                // Give up early once buffering has lasted this many ticks in a row.
                if (++secondsBuffered >= bufferTicksForPositionUpdate) break
            } else {
                try {
                    p1.w_2.a(playerState)
                } catch (tt: Throwable) {
                    v6.m_2.e(tt)
                }
                secondsBuffered = 0
            }

            // Suspend until the next frame.
            u0.p_2.s(coroutineContext).d { }
        }

        onFinished.invoke()
    }
}
