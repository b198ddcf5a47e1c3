package app.media.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** A rounded ring of [width] and [radius] in [color], drawn at [progress] (0 hidden, 1 fully shown). */
fun Modifier.focusRing(progress: Float, width: Dp, radius: Dp, color: Color): Modifier =
    border(width, color.copy(alpha = color.alpha * progress.coerceIn(0f, 1f)), RoundedCornerShape(radius))
