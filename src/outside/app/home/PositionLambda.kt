/*
 * Turns a frame callback value into an action on the target, chosen by mode. Modes 0 and 1 both
 * pass iterations and the value as a Long to PlayerSession.seekTo. Any other mode calls Q0 with
 * iterations, stores the result on the target and returns it.
 */
package app.home

import ui.focus.h0_2

class PositionLambda(private val target: Any, private val iterations: Int, private val mode: Int) : (Any) -> Any {
    override fun invoke(newValue: Any): Any {
        return when (mode) {
            0 -> {
                val newVal = (newValue as Number).toLong()
                val conversationListItem = target as PlayerSession
                // seekTo's return value becomes the lambda's result, which startSessionCoroutine
                // casts to Boolean to decide whether to request another frame.
                conversationListItem.seekTo(iterations, newVal)
            }
            1 -> {
                val newVal = (newValue as Number).toLong()
                val conversationListItem = target as PlayerSession
                conversationListItem.seekTo(iterations, newVal)
            }
            else -> {
                val newVal = newValue as h0_2
                val measured = newVal.Q0(iterations)
                (target as kotlin.jvm.internal.u_2).i = measured
                measured
            }
        }
    }
}
