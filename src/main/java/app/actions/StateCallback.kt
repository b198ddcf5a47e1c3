/*
 * Adapts a state listener to a MultiTask: mode 0 expects a SessionState, others a ChatState, and a
 * null or mismatched state throws before the task runs.
 */
package app.actions

import app.ui.MultiTask
import tv.dorvonor.core.room.ChatState
import tv.dorvonor.core.room.SessionState

class StateCallback(val callback: MultiTask, val mode: Int) : (Any?) -> Any? {
    override fun invoke(state: Any?): Any? {
        when (mode) {
            0 -> {
                state as SessionState
                callback.invoke()
            }
            else -> {
                state as ChatState
                callback.invoke()
            }
        }
        return Unit
    }
}
