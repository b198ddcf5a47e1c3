/*
 * Gives callers one object for string lookup, text styling and the action button. Each member
 * hands its arguments unchanged to the app.theme or app.ui version and keeps no state of its own.
 */
package app.media.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import app.theme.LocalAppColors
import app.theme.textStyle as appTextStyle
import app.ui.AppButton

/** The screens' text and button kit under the name the person page calls it by (app.theme, app.ui). */
object MediaUiUtils {
    @Composable
    fun string(id: Int): String = stringResource(id)

    /**
     * The colour defaults to LocalAppColors' text colour, so the default is read from the theme in
     * the current composition, and a null lineHeight is passed on as null.
     */
    @Composable
    fun textStyle(size: Number, weight: FontWeight = FontWeight.Normal, color: Color = LocalAppColors.current.text, lineHeight: Number? = null): TextStyle =
        appTextStyle(size, weight, color, lineHeight)

    @Composable
    fun ActionButton(text: String, modifier: Modifier, primary: Boolean, focusRequester: FocusRequester? = null, onClick: () -> Unit) =
        AppButton(text, modifier, primary = primary, focusRequester = focusRequester, onClick = onClick)
}
