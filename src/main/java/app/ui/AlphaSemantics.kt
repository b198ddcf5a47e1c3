/*
 * Applies one of two effects to the scope it receives, picked by kind. Graphics-layer kinds set an
 * alpha from disabled. All other kinds write disabled into the selected semantics flag, and so
 * does any kind number not listed.
 */
package app.ui

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver as SemanticsScope
import androidx.compose.ui.semantics.selected

/**
 * Graphics kinds derive an alpha from disabled. Semantics kinds pass disabled straight to
 * the selected state.
 */
class AlphaSemantics(
    @JvmField val disabled: Boolean,
    @JvmField val kind: Int,
) : Function1<Any?, Any> {

    /**
     * The value must match the scope type for its kind, or the cast throws ClassCastException.
     * Most alpha kinds give 1f when disabled is true and 0.5f otherwise. Kind 2 uses 0.45f instead
     * of 0.5f. Kind 6 runs the other way and gives 0.45f when disabled is true.
     */
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> (value as GraphicsLayerScope).alpha = if (disabled) 1f else 0.5f
            1 -> (value as SemanticsScope).selected = disabled
            2 -> (value as GraphicsLayerScope).alpha = if (disabled) 1f else 0.45f
            3 -> (value as GraphicsLayerScope).alpha = if (disabled) 1f else 0.5f
            4 -> (value as SemanticsScope).selected = disabled
            5 -> (value as SemanticsScope).selected = disabled
            6 -> (value as GraphicsLayerScope).alpha = if (disabled) 0.45f else 1f
            7 -> (value as SemanticsScope).selected = disabled
            8 -> (value as SemanticsScope).selected = disabled
            9 -> (value as GraphicsLayerScope).alpha = if (disabled) 1f else 0.5f
            10 -> (value as SemanticsScope).selected = disabled
            11 -> (value as SemanticsScope).selected = disabled
            12 -> (value as SemanticsScope).selected = disabled
            13 -> (value as GraphicsLayerScope).alpha = if (disabled) 1f else 0.5f
            else -> (value as SemanticsScope).selected = disabled
        }
        return Unit
    }
}
