/*
 * Exposes an integer shared flow as a StateFlow whose value is the newest buffered element, read
 * under the flow's own lock. addValue reads that same element and emits it plus an amount inside
 * one locked step.
 */
package app.coroutine

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.SharedFlowImpl
import kotlinx.coroutines.flow.StateFlow

class CounterValue(replay: Int, bufferCapacity: Int, onBufferOverflow: BufferOverflow) :
    SharedFlowImpl<Int>(replay, bufferCapacity, onBufferOverflow), StateFlow<Int> {

    override val value: Int
        get() {
            synchronized(this) {
                val p = buffer!!
                // Slot of the last replayed element in the circular buffer
                val index = (replayIndex + (head + bufferSize - replayIndex).toInt() - 1L).toInt() and (p.size - 1)
                return (p[index] as Number).toInt()
            }
        }

    fun addValue(amount: Int) {
        synchronized(this) {
            val p = buffer!!
            // Position head + bufferSize - 1 is the newest element; masking with size - 1 wraps
            // it, e.g. head 6, bufferSize 3, size 8 gives 8 and 7 = 0.
            val index = (replayIndex + (head + bufferSize - replayIndex).toInt() - 1L).toInt() and (p.size - 1)
            tryEmit((p[index] as Number).toInt() + amount)
        }
    }
}
