/*
 * Suspending block that, if the item's id equals the expected id, polls once per frame for at most
 * 60 frames and requests focus on every frame where buffering is off. Buffering frames in a row
 * are counted, and any clear frame resets the count; reaching 15 ends polling early. onFinished
 * then runs in both cases, but a mismatched id returns at once without it.
 */
package app.ui

import androidx.compose.runtime.ExperimentalComposeApi
import androidx.compose.runtime.State
import androidx.compose.runtime.monotonicFrameClock
import androidx.compose.ui.focus.FocusRequester
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.Item

class PollLoop(
    val expectedId: String,
    val item: Item,
    val onFinished: () -> Any?,
    val isBuffering: State<Boolean>,
    val playerState: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    @OptIn(ExperimentalComposeApi::class)
    override suspend fun invoke(scope: CoroutineScope) {
        val maxPollTicks = 60
        val bufferTicksForPositionUpdate = 15
        var secondsBuffered = 0

        val offsetId = item.id
        if (expectedId != offsetId) return

        for (index in 0 until maxPollTicks) {
            val buffering = isBuffering.value as Boolean
            if (buffering) {
                // Give up early once buffering has lasted this many ticks in a row.
                if (++secondsBuffered >= bufferTicksForPositionUpdate) break
            } else {
                try {
                    playerState.requestFocus()
                } catch (tt: Throwable) {
                    Result.failure<Unit>(tt)
                }
                // Only a clear frame resets the run, so 14 buffering frames, one clear frame and
                // 14 more never stop the loop.
                secondsBuffered = 0
            }

            // Suspend until the next frame.
            coroutineContext.monotonicFrameClock.withFrameNanos { }
        }

        onFinished.invoke()
    }
}
