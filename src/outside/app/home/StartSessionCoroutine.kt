/*
 * Resets a PlayerSession and then drives it frame by frame until playback reports that it is done.
 * All fields are reset first. The function returns early when there is no media or when newSession
 * is infinite; otherwise it sets prepareState to true and loops on frame callbacks.
 * configureBackgroundImage(false) runs on every exit from the try block.
 */
package app.home

import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import media.AlbumArt
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext

suspend fun PlayerSession.startSessionCoroutine(
    monetizeCheck: Int,
    newSession: Float,
    mediaUri: AlbumArt?,
    startVolume: Float,
    cancelMode: CancelMode,
) {
    reset(monetizeCheck)
    count.value = 1
    playing.value = false
    volume.value = newSession
    muted.value = null
    sliderValue.value = mediaUri
    setPositionOrAlbum(startVolume)
    interactiveTitle.value = false
    progressState.value = Long.MIN_VALUE

    // With no media, the function returns before the try block, so configureBackgroundImage is not
    // called on this path.
    if (mediaUri == null) {
        prepareState.value = false
        return
    }
    // An infinite newSession jumps straight to the current volume and calls reset(1) without
    // running the frame loop.
    if (newSession.isInfinite()) {
        setPositionOrAlbum(currentVolume())
        prepareState.value = false
        reset(1)
        return
    }
    prepareState.value = true
    try {
        // FINISH_ITERATION runs the loop under NonCancellable, so frames continue after the caller
        // is cancelled; ensureActive then throws once the loop ends.
        val context = when (cancelMode) {
            CancelMode.IMMEDIATE -> EmptyCoroutineContext
            CancelMode.FINISH_ITERATION -> NonCancellable
        }
        val parentJob = coroutineContext.job
        withContext(context) {
            // Advance frame by frame until seekTo reports that playback is done
            do {
                val iterations = when (cancelMode) {
                    // While the parent job is active, one iteration runs per frame; after
                    // cancellation, monetizeCheck is used instead. A value of Int.MAX_VALUE
                    // selects withInfiniteAnimationFrameNanos.
                    CancelMode.FINISH_ITERATION -> if (parentJob.isActive) 1 else monetizeCheck
                    else -> 1
                }
                val frame = if (iterations == Int.MAX_VALUE) {
                    withInfiniteAnimationFrameNanos(PositionLambda(this@startSessionCoroutine, iterations, 0))
                } else {
                    withFrameNanos(PositionLambda(this@startSessionCoroutine, iterations, 1))
                }
                // true keeps requesting frames; false ends the loop.
                val keepGoing = frame as Boolean
            } while (keepGoing)
        }
        coroutineContext.ensureActive()
    } finally {
        configureBackgroundImage(false)
    }
}
