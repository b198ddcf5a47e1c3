package app.runtime

import animation.AnimatedValue
import effect.ScopeHandle
import graphics.LayerScope
import runtime.State

/**
 * The constructor chosen sets kind: the BackCallbackGroup form runs the first branch and the
 * AnimatedValue form runs the second.
 */
class GraphicsLambda : Function1<Any?, Any?> {
    val kind: Int
    val source: Any?
    val pressed: Boolean

    constructor(source: BackCallbackGroup, pressed: Boolean) {
        kind = 0
        this.source = source
        this.pressed = pressed
    }

    constructor(pressed: Boolean, source: AnimatedValue) {
        kind = 1
        this.pressed = pressed
        this.source = source
    }

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val group = source as BackCallbackGroup
                val handle = input as ScopeHandle
                group.setEnabled(pressed)
                return CallbackOwner(handle, group)
            }

            else -> {
                val progress = source as State<*>
                val layerScope = input as LayerScope
                // When pressed, alpha is fixed at 0.9 and scale is left untouched. Otherwise,
                // progress 0..1 maps scale to 0.86..1.08 and alpha to 0.45..1.0. For example,
                // progress 0.5 gives scale 0.97 and alpha 0.725.
                val alpha = if (pressed) {
                    0.9f
                } else {
                    val scale = (progress.value as Number).toFloat() * 0.22f + 0.86f
                    layerScope.setScaleX(scale)
                    layerScope.setScaleY(scale)
                    (progress.value as Number).toFloat() * 0.55f + 0.45f
                }
                layerScope.setLayerAlpha(alpha)
                return Unit
            }
        }
    }
}
