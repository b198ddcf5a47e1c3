/*
 * Applies an animated State value to a graphics layer: as alpha when kind is 0, otherwise as equal
 * X and Y scale.
 */
package trailer

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

class GraphicsLayerScale(
        val scale: State<Number>,
        val kind: Int
) : Function1<GraphicsLayerScope, Unit> {

    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        when (kind) {
            0 -> {
                // The value is read inside the layer block, so each change updates the layer
                // without recomposing its caller.
                graphicsLayer.alpha = this.scale.value.toFloat()
            }
            else -> {
                graphicsLayer.scaleX = this.scale.value.toFloat()
                graphicsLayer.scaleY = this.scale.value.toFloat()
            }
        }
    }

}
