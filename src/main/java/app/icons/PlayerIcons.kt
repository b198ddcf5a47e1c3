package app.icons

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import app.theme.LocalAppColors
import app.runtime.GraphicsLambda
import app.theme.LocalLowEnd

/**
 * The loading indicator (LoadingIndicator.animateIndicator, lowered, stays out): [size] wide and 48/56 of that
 * high, in the accent colour, pulsing 0 -> 1 -> 0 every 800 ms unless motion is reduced.
 */
@Composable
fun Spinner(size: Dp, modifier: Modifier = Modifier) {
    val reduced = LocalLowEnd.current.reducedMotion
    val progress = rememberInfiniteTransition().animateFloat(0f, 1f, infiniteRepeatable(tween(800), RepeatMode.Reverse))
    Box(
        modifier
            .size(size, size * 48 / 56)
            // The indicator's layer (GraphicsLambda): scale and alpha follow the progress unless motion is reduced.
            .graphicsLayer(GraphicsLambda(reduced, progress) as GraphicsLayerScope.() -> Unit)
            .background(LocalAppColors.current.accent, RoundedCornerShape(50)),
    )
}
