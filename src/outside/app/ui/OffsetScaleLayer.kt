/*
 * Slides and enlarges a graphics layer in proportion to a state's number when not disabled. When
 * disabled, nothing is set.
 */
package app.ui

import graphics.GraphicsLayerScope
import runtime.State

class OffsetScaleLayer(
    @JvmField val disabled: Boolean,
    @JvmField val rowWidth: Float,
    @JvmField val backgroundAlpha: State,
    @JvmField val kind: Int,
) : Function1<Any?, Any> {
    /**
     * Both kinds do the same thing. Translation is the state value times -(density × rowWidth),
     * and scale is 1 + 0.05 × value. For example, density 2, rowWidth 10 and value 0.5 give a
     * translation of -10 and a scale of 1.025. The state is read each time the layer block runs.
     */
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val graphicsLayer = value as GraphicsLayerScope
                if (!disabled) {
                    val offsetX = -(graphicsLayer.graphicsDensity.getDensity() * rowWidth)
                    graphicsLayer.setTranslationX((backgroundAlpha.value as Number).toFloat() * offsetX)
                    graphicsLayer.setScale(((backgroundAlpha.value as Number).toFloat() * 0.05f) + 1f)
                    graphicsLayer.setTransformOrigin(graphicsLayer.origin)
                }
            }
            else -> {
                val graphicsLayer = value as GraphicsLayerScope
                if (!disabled) {
                    val offsetX = -(graphicsLayer.graphicsDensity.getDensity() * rowWidth)
                    graphicsLayer.setTranslationX((backgroundAlpha.value as Number).toFloat() * offsetX)
                    graphicsLayer.setScale(((backgroundAlpha.value as Number).toFloat() * 0.05f) + 1f)
                    graphicsLayer.setTransformOrigin(graphicsLayer.origin)
                }
            }
        }
        return Unit
    }
}
