/*
 * Single-argument callback that copies a flag into the shared state and runs onTrue depending on
 * kind. Every kind except 1 stores the flag and runs onTrue when it is true.
 */
package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * Kinds 0 and 4 read the flag through isFocused; kinds 2, 3 and any other kind expect a plain Boolean.
 */
class SwitchCallback(
    val onTrue: () -> Any?,
    val state: MutableState<Boolean>,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        return when (kind) {
            0 -> {
                val v = (o as FocusState).isFocused
                state.value = v
                if (v) onTrue.invoke()
                Unit
            }

            1 -> {
                val v = (o as FocusState).isFocused
                // Kind 1 also reads a FocusState but only ever sets the state to true. A later
                // loss of focus finds it still true and runs onTrue, while losing focus before any
                // gain does nothing.
                if (v) state.value = true else if (state.value as Boolean) onTrue.invoke()
                Unit
            }

            2 -> {
                val v = o as Boolean
                state.value = v
                if (v) onTrue.invoke()
                Unit
            }

            3 -> {
                val v = o as Boolean
                state.value = v
                if (v) onTrue.invoke()
                Unit
            }

            4 -> {
                val v = (o as FocusState).isFocused
                state.value = v
                if (v) onTrue.invoke()
                Unit
            }

            else -> {
                val v = o as Boolean
                state.value = v
                if (v) onTrue.invoke()
                Unit
            }
        }
    }
}
