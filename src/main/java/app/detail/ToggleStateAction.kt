/*
 * Callback whose kinds 0, 1 and any other value store the argument, cast to Boolean, in state;
 * kind 2 instead treats the argument as a graphics layer and sets both scales to 1.04 while state
 * is true, else 1.0.
 */
package app.detail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

class ToggleStateAction(
    val state: MutableState<Boolean>,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // A null or non-Boolean argument makes this cast throw.
                val flag = value as Boolean
                val marker = colorSubtle
                state.value = flag
            }
            1 -> state.value = value as Boolean
            2 -> {
                // Scale up slightly while the state is set, keeping both axes equal.
                val layer = value as GraphicsLayerScope
                layer.scaleX = if (state.value) 1.04f else 1.0f
                layer.scaleY = layer.scaleX
            }
            else -> state.value = value as Boolean
        }
    }
}
