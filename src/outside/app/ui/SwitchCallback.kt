package app.ui

import u0.u0_2

/**
 * Kinds 0 and 4 read the flag through a(); kinds 2, 3 and any other kind expect a plain Boolean.
 */
class SwitchCallback(
    val onTrue: () -> Any?,
    val state: u0_2<Boolean>,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        return when (kind) {
            0 -> {
                val v = (o as p1.f0_2).a()
                state.value = v
                if (v) onTrue.invoke()
                Unit
            }

            1 -> {
                val v = (o as p1.f0_2).a()
                // Kind 1 never writes false. A false input leaves the state unchanged, and fires
                // onTrue only if the state is already true.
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
                val v = (o as p1.f0_2).a()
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
