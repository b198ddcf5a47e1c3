/*
 * Basic pieces for a remote-driven TV interface: ellipsizing text, tinted vector icons, the
 * wordmark, a focus-and-click modifier and a rounded button. tvClickable does the work for each
 * interactive piece here. It adds the optional focus requester, a focus listener, semantics and a
 * key handler that clicks on the key-up of Center, Enter or NumPadEnter, then ends the chain with
 * clickable or, when there is no click, with focusable. tvFocusable, focusCard and tvCard only
 * reshape its parameters. AppButton keeps the reported focus in state so its fill, border and
 * label colour follow it, and sizes go through scaledDp.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.theme.textStyle

/** The palette chosen in settings; [AUTO] follows the system night mode. */
enum class ColorPalette { AUTO, NIGHT, ROOM }

/** Plain text in the app's style. */
@Composable
fun AppText(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
) {
    // Text beyond maxLines is cut with an ellipsis; a given textAlign replaces the style's, and
    // null keeps the style's own.
    BasicText(
        text,
        modifier,
        if (textAlign != null) style.copy(textAlign = textAlign) else style,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
    )
}

/** A vector icon drawn at [size] in [tint]. */
@Composable
@JvmName("AppIcon")
fun AppIcon(icon: ImageVector, size: Dp, tint: Color, modifier: Modifier = Modifier) {
    // An unspecified tint keeps the art's own colours (the score icons).
    Image(rememberVectorPainter(icon), null, modifier.size(size), colorFilter = if (tint.isSpecified) ColorFilter.tint(tint) else null)
}

/** The app's wordmark at [size] high. */
@Composable
fun AppLogo(size: Dp) {
    Box(Modifier.height(size), contentAlignment = Alignment.CenterStart) {
        // The font size comes from the box height: a 56 dp logo gives textStyle(40, ...), since 56
        // / 1.4 = 40, drawn in the palette's accent colour.
        AppText("Dorvonor", textStyle(size.value / 1.4f, FontWeight.Black, LocalAppColors.current.accent))
    }
}

/**
 * Focusable and clickable for remote and touch: Center or Enter clicks, [label] names it for
 * accessibility, [focusRequester] (when given) lets the caller move focus to it.
 */
fun Modifier.tvClickable(
    focusRequester: FocusRequester?,
    label: String,
    role: Role = Role.Button,
    onFocusChange: (FocusState) -> Unit = {},
    onClick: (() -> Unit)?,
): Modifier {
    // The focus requester and focus listener are added before the clickable or focusable at the
    // end, because these modifiers act on the focus target that follows them in the chain.
    var m = this
    if (focusRequester != null) m = m.focusRequester(focusRequester)
    m = m.onFocusChanged(onFocusChange)
        .semantics(properties = app.screens.SemanticsLambda(label, 2) as SemanticsPropertyReceiver.() -> Unit)
        .onKeyEvent {
            // Only key-up fires, so a press and release clicks once; key-down and other keys, such
            // as the arrows, return false and go on to focus movement.
            if (onClick != null && it.type == KeyEventType.KeyUp &&
                (it.key == Key.DirectionCenter || it.key == Key.Enter || it.key == Key.NumPadEnter)
            ) {
                onClick()
                // Returning true consumes the key-up so nothing further handles it.
                true
            } else {
                false
            }
        }
    // Without a click the node is still focusable, so a disabled card or button stays reachable by
    // the remote but does nothing on Center; indication is null, so no ripple is drawn and callers
    // such as AppButton draw the focus look themselves.
    return if (onClick != null) {
        m.clickable(interactionSource = MutableInteractionSource(), indication = null, role = role, onClick = onClick)
    } else {
        m.focusable()
    }
}

/** [tvClickable] that reports focus as a flag. */
fun Modifier.tvFocusable(
    focusRequester: FocusRequester?,
    label: String,
    onFocusChanged: (Boolean) -> Unit,
    onClick: () -> Unit,
): Modifier = tvClickable(focusRequester, label, onFocusChange = { onFocusChanged(it.isFocused) }, onClick = onClick)

/** [tvClickable] under the name and parameter the browse and detail screens call it by. */
fun Modifier.focusCard(
    focusRequester: FocusRequester?,
    label: String,
    role: Role = Role.Button,
    onFocusChanged: (FocusState) -> Unit = {},
    onClick: (() -> Unit)?,
): Modifier = tvClickable(focusRequester, label, role, onFocusChanged, onClick)

/** [tvClickable] on a card of [cornerRadius]; it clicks only while [enabled]. */
fun Modifier.tvCard(
    label: String,
    cornerRadius: Dp,
    focusRequester: FocusRequester?,
    enabled: Boolean,
    onClick: () -> Unit,
): Modifier = clip(RoundedCornerShape(cornerRadius)).tvClickable(focusRequester, label, onClick = if (enabled) onClick else null)

/** Rounded text button; white when focused, [primary] ones filled with the primary colour. */
@Composable
fun AppButton(
    text: String,
    modifier: Modifier = Modifier,
    height: Float = 72f,
    fontSize: Float = 24f,
    primary: Boolean = false,
    cornerRadius: Float = 36f,
    enabled: Boolean = true,
    testTag: String = "",
    focusRequester: FocusRequester? = null,
    horizontalPadding: Float = 32f,
    onClick: () -> Unit,
) {
    val colors = LocalAppColors.current
    // Set by the focus callback given to tvClickable below; it picks the fill, border and label
    // colour.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(scaledDp(cornerRadius))
    // focused is checked first, so a focused primary button turns white like any other.
    val background = when {
        focused -> Color.White
        primary -> colors.primary
        else -> colors.surface
    }
    // Order matters here: padding comes last so it insets the label inside the clipped, bordered,
    // clickable area rather than shrinking that area, and the test tag is applied only when
    // testTag is non-empty.
    Box(
        modifier
            .height(scaledDp(height))
            .then(if (testTag.isNotEmpty()) Modifier.testTag(testTag) else Modifier)
            .clip(shape)
            .background(background, shape)
            .border(scaledDp(2), if (focused) colors.focusRing else colors.border, shape)
            .tvClickable(focusRequester, text, onFocusChange = { focused = it.isFocused }, onClick = if (enabled) onClick else null)
            .graphicsLayer(AlphaSemantics(enabled, 0) as GraphicsLayerScope.() -> Unit)
            .padding(horizontal = scaledDp(horizontalPadding)),
        contentAlignment = Alignment.Center,
    ) {
        // Dark text on the white focused fill, white text otherwise; one line, ellipsized when the
        // label is too long.
        AppText(text, textStyle(fontSize, FontWeight.SemiBold, if (focused) Color(0xFF111111) else Color.White), maxLines = 1)
    }
}
