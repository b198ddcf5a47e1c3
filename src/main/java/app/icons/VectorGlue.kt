@file:JvmName("VectorGlue")

package app.icons

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.dp

/*
 * IconCatalog's (Java) way into the Compose vector builder: the builder's constructor, addPath and SolidColor take
 * the Dp, Color and PathFillType value classes, whose JVM forms javac can't call (synthetic constructors, mangled
 * names). Each passes its arguments through unchanged.
 */

fun vectorBuilder(name: String, defaultWidth: Float, defaultHeight: Float, viewportWidth: Float, viewportHeight: Float): ImageVector.Builder =
    ImageVector.Builder(name, defaultWidth.dp, defaultHeight.dp, viewportWidth, viewportHeight)

/** [pathFillType] 1 is even-odd, 0 non-zero; the catalogue's strokes have round caps and joins. */
fun addPath(builder: ImageVector.Builder, pathData: List<PathNode>, pathFillType: Int, fill: Brush?, stroke: Brush?, strokeLineWidth: Float): ImageVector.Builder =
    builder.addPath(
        pathData,
        if (pathFillType == 1) PathFillType.EvenOdd else PathFillType.NonZero,
        fill = fill,
        stroke = stroke,
        strokeLineWidth = strokeLineWidth,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
    )

/** [color] is a packed Color (ColorKt.Color(argb) from Java). */
fun solidColor(color: Long): Brush = SolidColor(Color(color.toULong()))

@JvmField
val WHITE: Long = Color.White.value.toLong()
