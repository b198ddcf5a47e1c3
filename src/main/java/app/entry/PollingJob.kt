/*
 * Runs a device-pairing poll loop. It starts or restarts pairing on the poller, then sleeps in
 * ticks of at most one second. It polls again only once the wait returned by the poller has run
 * down, and copies the poller's state into status after each poll. A negative wait ends the loop.
 * An Approved final state has its session stored via SessionStates.
 */
package app.entry

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import app.player.AccountViewModel
import app.player.SessionStates
import kotlinx.coroutines.delay
import app.account.Approved
import app.account.DevicePairingPoller
import app.account.PairingState
import app.account.ShowingState

internal class PollingJob(
    private val timer: DevicePairingPoller,
    private val clock: () -> Long,
    private val state: MutableState<Int>,
    private val status: MutableState<PairingState?>,
    private val sink: MutableLongState,
    private val scope: AccountViewModel,
) {
    private val intervalMillis = 1_000L

    suspend fun run() {
        var elapsed = 0L
        // When state is 0 and a code is already showing, elapsed stays 0, so the loop polls after
        // a 1 ms wait. A nonzero state clears retryCount and resumeAt before starting again.
        if (state.value != 0 || timer.state !is ShowingState) {
            elapsed = if (state.value == 0) {
                timer.startPairing()
            } else {
                timer.retryCount = 0
                timer.resumeAt = null
                timer.startPairing()
            }
        }
        status.value = timer.state
        if (elapsed >= 0L) {
            // Clamps each wait to between 1 ms and one tick, for example 2500 waits 1000 and 0
            // waits 1.
            delay(maxOf(minOf(elapsed, intervalMillis), 1L))
            while (true) {
                sink.longValue = clock()
                // Polls only once the remaining time fits into one tick.
                elapsed = if (elapsed <= intervalMillis) {
                    val elapsed2 = timer.pollPairing()
                    status.value = timer.state
                    elapsed2
                } else {
                    // Counts down a long wait one tick at a time, for example 2500 becomes 1500,
                    // then 500, and then a poll follows.
                    elapsed - intervalMillis
                }
                if (elapsed < 0L) break
                delay(maxOf(minOf(elapsed, intervalMillis), 1L))
            }
        }
        val finalState = timer.state
        if (finalState is Approved) {
            SessionStates.setSession(scope, finalState.session)
        }
    }
}
