package app.ui

import graphics.GraphicsLayerScope
import semantics.SemanticsHelper
import semantics.SemanticsScope

/**
 * Graphics kinds derive an alpha from disabled. Semantics kinds pass disabled straight to
 * setEnabled.
 */
class AlphaSemantics(
    @JvmField val disabled: Boolean,
    @JvmField val kind: Int,
) : Function1<Any?, Any> {

    override fun invoke(value: Any?): Any {
        when (kind) {
            // A true flag keeps the layer fully opaque; false dims it to 0.5.
            0 -> (value as GraphicsLayerScope).setAlpha(if (disabled) 1f else 0.5f)
            1 -> SemanticsHelper.setEnabled(value as SemanticsScope, disabled)
            2 -> (value as GraphicsLayerScope).setAlpha(if (disabled) 1f else 0.45f)
            3 -> (value as GraphicsLayerScope).setAlpha(if (disabled) 1f else 0.5f)
            4 -> SemanticsHelper.setEnabled(value as SemanticsScope, disabled)
            5 -> SemanticsHelper.setEnabled(value as SemanticsScope, disabled)
            // The mapping is reversed here: true gives 0.45, false gives full opacity.
            6 -> (value as GraphicsLayerScope).setAlpha(if (disabled) 0.45f else 1f)
            7 -> SemanticsHelper.setEnabled(value as SemanticsScope, disabled)
            8 -> SemanticsHelper.setEnabled(value as SemanticsScope, disabled)
            9 -> (value as GraphicsLayerScope).setAlpha(if (disabled) 1f else 0.5f)
            10 -> SemanticsHelper.setEnabled(value as SemanticsScope, disabled)
            11 -> SemanticsHelper.setEnabled(value as SemanticsScope, disabled)
            12 -> SemanticsHelper.setEnabled(value as SemanticsScope, disabled)
            13 -> (value as GraphicsLayerScope).setAlpha(if (disabled) 1f else 0.5f)
            else -> SemanticsHelper.setEnabled(value as SemanticsScope, disabled)
        }
        return Unit
    }
}
