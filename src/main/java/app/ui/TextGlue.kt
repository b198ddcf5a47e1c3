@file:JvmName("TextGlue")

package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.text.TextStyle

/**
 * The app's text in the shape the lowered Java code calls (`u6.f_2.m`: text, style, modifier,
 * colour, max lines and a last argument that every caller leaves at its default): [AppText], with
 * [color] over the style's own when given.
 */
@Composable
@JvmName("text")
fun text(text: String, style: TextStyle, modifier: Modifier = Modifier, color: Color = Color.Unspecified, maxLines: Int = Int.MAX_VALUE, unused: Int = 0) {
    AppText(text, if (color.isSpecified) style.copy(color = color) else style, modifier, maxLines = maxLines)
}
