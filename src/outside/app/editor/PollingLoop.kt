/*
 * Runs one of three coroutine loops chosen by kind, which the two public constructors set. Kinds 0
 * and 1 hide the keyboard four times, 150 ms apart, if the first flag is true and the second is
 * false. Kind 2 returns at once if the SearchSession already has a pending focus. Otherwise it
 * checks its flag once per frame, for up to 60 frames.
 */
package app.editor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import ui.focus.FocusFallback
import ui.keyboard.KeyboardController

class PollingLoop private constructor(
  private val kind: Int,
  private val owner: Any?,
  private val stateFlow: State<Boolean>,
  private val secondState: Any
) : suspend (CoroutineScope) -> Unit {

  constructor(
    owner: SearchSession,
    stateFlow: MutableState<Boolean>,
    requester: FocusFallback
  ) : this(2, owner, stateFlow, requester)

  constructor(
    stateFlow: MutableState<Boolean>,
    secondState: MutableState<Boolean>,
    callback: KeyboardController?,
    kind: Int
  ) : this(kind, callback, stateFlow, secondState)

  override suspend fun invoke(coroutineScope: CoroutineScope) {
    when (kind) {
      0 -> {
        val callback = owner as KeyboardController?
        if (stateFlow.value &&
          !(secondState as State<Boolean>).value
        ) {
          // The flags are read once before the loop, so a change during the roughly 600 ms of
          // retries does not stop them.
          repeat(4) {
            callback?.hide()
            delay(150L)
          }
        }
      }

      1 -> {
        val callback = owner as KeyboardController?
        if (stateFlow.value &&
          !(secondState as State<Boolean>).value
        ) {
          repeat(4) {
            callback?.hide()
            delay(150L)
          }
        }
      }

      else -> {
        val result = (owner as SearchSession).pendingFocus
        if (result != null) {
          return
        }
        var stableRuns = 0
        // Any false check resets the count, so the loop stops early only after 15 consecutive true
        // frames, and after 60 frames it ends without signalling.
        repeat(60) {
          val ready = stateFlow.value
          if (ready) {
            stableRuns++
            if (stableRuns >= 15) return
          } else {
            // runCatching swallows any exception from the focus request, so the loop keeps
            // polling.
            runCatching { FocusFallback.request(secondState as FocusFallback) }
            stableRuns = 0
          }
          // Wait for the next frame before checking again.
          withFrameNanos { }
        }
      }
    }
  }
}
