package app.runtime

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * The constructor chosen sets kind: the BackCallbackGroup form runs the first branch and the
 * AnimatedValue form runs the second.
 * The BackCallbackGroup form (kind 0) stays out (src/outside/app/runtime/GraphicsLambda.kt, see the
 * README).
 */
class GraphicsLambda : Function1<Any?, Any?> {
    val kind: Int
    val source: Any?
    val pressed: Boolean

    constructor(pressed: Boolean, source: State<*>) {
        kind = 1
        this.pressed = pressed
        this.source = source
    }

    override fun invoke(input: Any?): Any? {
        when (kind) {
            else -> {
                val progress = source as State<*>
                val layerScope = input as GraphicsLayerScope
                // When pressed, alpha is fixed at 0.9 and scale is left untouched. Otherwise,
                // progress 0..1 maps scale to 0.86..1.08 and alpha to 0.45..1.0. For example,
                // progress 0.5 gives scale 0.97 and alpha 0.725.
                val alpha = if (pressed) {
                    0.9f
                } else {
                    val scale = (progress.value as Number).toFloat() * 0.22f + 0.86f
                    layerScope.scaleX = scale
                    layerScope.scaleY = scale
                    (progress.value as Number).toFloat() * 0.55f + 0.45f
                }
                layerScope.alpha = alpha
                return Unit
            }
        }
    }
}
