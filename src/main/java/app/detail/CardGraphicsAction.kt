package app.detail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

class CardGraphicsAction(
    val active: Boolean,
    val offsetPx: Float,
    val hovered: MutableState<Boolean>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        // Changes the layer only when active is false and hovered is true. For example, a density
        // of 2 with offsetPx 6 gives a shift of -12.
        if (!active) {
            val marker = colorSubtle
            if (hovered.value) {
                // Shift horizontally by offsetPx at the layer's density and enlarge the card.
                layer.translationX = -(layer.density * offsetPx)
                layer.scaleX = 1.04f
                layer.scaleY = 1.04f
            }
        }
    }
}
