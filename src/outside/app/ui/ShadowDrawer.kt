/*
 * Draws a two-layer blurred rectangle around the draw scope's area: a wide, faint outer blur and a
 * tighter, stronger inner one. Both layers are centered on the area and scaled by strength. A
 * strength at or below 0.01 draws nothing.
 */
package app.ui

import drawing.BlurStyle
import drawing.DrawScope
import graphics.ColorValues

class ShadowDrawer(
    @JvmField val strength: Float,
    @JvmField val offsetX: Float,
    @JvmField val offsetY: Float,
    @JvmField val color: Long,
) : Function1<Any?, Any> {
    override fun invoke(value: Any?): Any {
        val drawScope = value as DrawScope
        if (!(strength <= 0.01f)) {
            // offsetX in px acts as the spread step, and offsetY in px acts as the base corner
            // radius.
            val blurX = drawScope.toPx(offsetX)
            val blurY = drawScope.toPx(offsetY)
            // The outer color uses 35% of strength as its alpha; the inner color uses the full
            // strength.
            val densityDpi = ColorValues.withAlpha(color, 0.35f * strength)
            // The outer blur starts 2 × blurX up and to the left and grows by 4 × blurX, so it
            // overhangs each side by 2 × blurX. With blurX 4, blurY 8 and a 100 by 50 area, it
            // sits at (-8, -8), measures 116 by 66 and has radius 16.
            val startPx = -blurX
            val startDp = startPx * 2f
            // Offsets, sizes and corner radii are two floats packed into one long.
            val startOffset = (java.lang.Float.floatToRawIntBits(startDp).toLong() shl 32) or
                (java.lang.Float.floatToRawIntBits(startDp).toLong() and 0xffffffffL)
            // Width is read from the high 32 bits of the size and height from the low 32 bits.
            val width = java.lang.Float.intBitsToFloat((drawScope.getSize() shr 32).toInt())
            val spread = 4 * blurX
            val height = java.lang.Float.intBitsToFloat((drawScope.getSize() and 0xffffffffL).toInt()) + spread
            val outerSize = (java.lang.Float.floatToRawIntBits(width + spread).toLong() shl 32) or
                (java.lang.Float.floatToRawIntBits(height).toLong() and 0xffffffffL)
            val inset = blurX * 2f
            val outerRadius = blurY + inset
            val outerCorner = (java.lang.Float.floatToRawIntBits(outerRadius).toLong() shl 32) or
                (java.lang.Float.floatToRawIntBits(outerRadius).toLong() and 0xffffffffL)
            val fill = BlurStyle.Fill
            drawScope.drawBlur(densityDpi, startOffset, outerSize, outerCorner, fill)

            val innerColor = ColorValues.withAlpha(color, strength)
            // The inner blur overhangs each side by blurX. The same inputs give (-4, -4), 108 by
            // 58 and radius 12.
            val innerOffset = (java.lang.Float.floatToRawIntBits(startPx).toLong() shl 32) or
                (java.lang.Float.floatToRawIntBits(startPx).toLong() and 0xffffffffL)
            val innerWidth = java.lang.Float.intBitsToFloat((drawScope.getSize() shr 32).toInt()) + inset
            val innerHeight = java.lang.Float.intBitsToFloat((drawScope.getSize() and 0xffffffffL).toInt()) + inset
            val innerSize = (java.lang.Float.floatToRawIntBits(innerWidth).toLong() shl 32) or
                (java.lang.Float.floatToRawIntBits(innerHeight).toLong() and 0xffffffffL)
            val innerRadius = blurY + blurX
            drawScope.drawBlur(
                innerColor,
                innerOffset,
                innerSize,
                (java.lang.Float.floatToRawIntBits(innerRadius).toLong() shl 32) or
                    (java.lang.Float.floatToRawIntBits(innerRadius).toLong() and 0xffffffffL),
                fill,
            )
        }
        return Unit
    }
}
