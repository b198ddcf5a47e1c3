/*
 * Draws a ring around the drawn area while visible is true. Its radius is half the width plus
 * offsetX dp, and its stroke width is offsetY dp, both converted to pixels with the scope's
 * density.
 */
package app.entry

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import ta.AppColors

internal class BadgeDrawer(
    private val badge: AppColors,
    private val offsetX: Float,
    private val offsetY: Float,
    private val visible: MutableState<Boolean>,
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        val scope = value as DrawScope
        if (visible.value) {
            scope.drawCircle(
                color = badge.color,
                radius = (scope.size.width / 2) + with(scope) { offsetX.dp.toPx() },
                style = Stroke(width = with(scope) { offsetY.dp.toPx() }),
            )
        }
        return Unit
    }
}
