/*
 * Describes a text by string resource id with optional format arguments and count. Its composable
 * helpers resolve string resources and build theme-based text styles.
 */
package app.account

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import app.theme.LocalAppColors

data class Words(
    val res: Int,
    val args: List<Any?> = emptyList(),
    val count: Int? = null
) {
    companion object {
        @Composable
        fun line(res: Int): String = stringResource(res)

        @Composable
        fun formatLine(res: Int, vararg args: Any): String = stringResource(res, *args)

        @Composable
        fun textStyle(size: Number, weight: FontWeight = FontWeight.Normal, color: Color = LocalAppColors.current.text, lineHeight: Number? = null): TextStyle =
            app.theme.textStyle(size, weight, color, lineHeight)
    }
}
