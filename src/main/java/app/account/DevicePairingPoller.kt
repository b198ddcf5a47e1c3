/*
 * Runs a device-code pairing flow in which startPairing fetches and shows a code and pollPairing
 * is then called over and over. Each call returns the milliseconds to wait before the next call,
 * or -1 to stop. Both methods share the mutable state, code, interval and timing fields, so calls
 * should come one at a time. A poll can approve, restart on expiry or schedule the next poll, and
 * restarts after expiry are capped by retryCount.
 */
package app.account

import app.runtime.DisposeAction
import java.util.concurrent.CancellationException
import tv.dorvonor.core.net.PairPoll
import tv.dorvonor.core.net.PairStart

internal class DevicePairingPoller(
    private val startRequest: suspend () -> PairStart,
    private val api: suspend (String) -> PairPoll,
    private val now: () -> Long,
) {
    var state: PairingState = IdlePairingState
    var deviceCode: String? = null
    /**
     * Seconds between polls; set from the start response and after that only raised by SlowDown.
     */
    private var intervalSeconds = 5L
    var retryCount = 0
    /**
     * A now() time at which a delayed restart is due; pollPairing waits until then, clears it and
     * restarts.
     */
    var resumeAt: Long? = null
    private var nextPollTime = 0L
    private var startTime = 0L

    /** The state to show before the first start. */
    val initialCode: PairingState? get() = state

    /**
     * Returns the first poll delay in ms, or -1 with FailedPairingState and no code when the start
     * request fails.
     */
    suspend fun startPairing(): Long {
        state = StartingPairingState
        val start =
            try {
                startRequest.invoke()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                deviceCode = null
                state = FailedPairingState
                return -1L
            }
        deviceCode = start.pairingId
        // Poll interval in seconds, kept between 1 and 60.
        intervalSeconds = start.interval.toLong().coerceIn(1L, 60L)
        startTime = now()
        // Example: a server interval of 0 becomes 1 s, so the first poll is due 1000 ms after the
        // start; 120 becomes 60 s.
        nextPollTime = now() + intervalSeconds * 1000L
        state =
            ShowingState(
                code = start.userCode,
                uri = start.verificationUri,
                completeUri = start.verificationUriComplete,
                expiresAt = now() + start.expiresIn * 1000L,
            )
        return intervalSeconds * 1000L
    }

    suspend fun pollPairing(): Long {
        // A pending restart comes before everything else; before its time the call only returns
        // the remaining wait.
        if (resumeAt != null) {
            val currentResumeAt = resumeAt!!
            return if (now() < currentResumeAt) {
                currentResumeAt - now()
            } else {
                resumeAt = null
                startPairing()
            }
        }
        // With no shown code or no device code there is nothing to poll, so -1 stops the loop.
        val showingState = state as? ShowingState ?: return -1L
        val code = deviceCode ?: return -1L
        if (now() >= showingState.expiresAt) {
            deviceCode = null
            // Restart at most three times, and not sooner than a minute after the last start.
            if (retryCount >= 3) {
                state = IdlePairingState
                return -1L
            }
            retryCount += 1
            // Example: started at 0 and expired at 45000 gives a 15000 ms wait; expired at 70000
            // gives a negative delay, clamped to 0, and restarts at once.
            val delay = 60000L - (now() - startTime)
            val clampedDelay = if (delay < 0L) 0L else delay
            return if (clampedDelay > 0L) {
                resumeAt = now() + clampedDelay
                // Keeps the old code and URIs in the state while waiting, with expiresAt moved to
                // the resume time.
                state = ShowingState(showingState.code, showingState.uri, showingState.completeUri, now() + clampedDelay)
                clampedDelay
            } else {
                startPairing()
            }
        }
        // An early call returns the remaining wait without calling the API.
        if (now() < nextPollTime) {
            return nextPollTime - now()
        }
        val result =
            try {
                api(code)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // A failed poll request becomes null, which handlePoll treats like Pending.
                null
            }
        return handlePoll(result)
    }

    private suspend fun handlePoll(result: PairPoll?): Long =
        when (result) {
            is PairPoll.Confirmed -> {
                deviceCode = null
                state = Approved(result.session)
                -1L
            }
            PairPoll.Expired -> {
                deviceCode = null
                // An Expired result restarts at once and does not count toward retryCount.
                startPairing()
            }
            is PairPoll.SlowDown -> {
                // The interval can only grow: at 5 s, a SlowDown of 3 keeps 5 and one of 10 sets
                // 10, capped at 60.
                intervalSeconds = result.interval.toLong().coerceIn(intervalSeconds, 60L)
                val delay = intervalSeconds * 1000L
                nextPollTime = now() + delay
                delay
            }
            null, is PairPoll.Pending -> {
                val delay = intervalSeconds * 1000L
                nextPollTime = now() + delay
                delay
            }
        }

    /** Returns the poller to idle with no code and no resume time (the screen is gone; DisposeAction 17). */
    fun close() = DisposeAction(17, this).dispose()
}
