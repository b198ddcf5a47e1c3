package app.theme

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.ColorPalette
import tv.dorvonor.core.ui.LowEnd

/** The two colour themes: the dark night theme and the light red room theme. */
enum class ThemeMode { NIGHT, ROOM }

/** The app's colours, one set per [ThemeMode]. */
@Immutable
class AppColors(
    val theme: ThemeMode,
    val background: Color,
    val surface: Color,
    val surfaceAlt: Color,
    val card: Color,
    val field: Color,
    val border: Color,
    val accent: Color,
    val primary: Color,
    val highlight: Color,
    val text: Color,
    val secondaryText: Color,
    val muted: Color,
    val placeholder: Color,
    val focusRing: Color,
    val error: Color,
)

val ErrorRed = Color(0xFFFF6B6B)
val SuccessColor = Color(0xFF46D369)

private val Night = AppColors(
    theme = ThemeMode.NIGHT,
    background = Color(0xFF0B0A0B),
    surface = Color(0xFF1A1819),
    surfaceAlt = Color(0xFF242123),
    card = Color(0xFF151314),
    field = Color(0xFF2A2729),
    border = Color(0x33FFFFFF),
    accent = Color(0xFFE71938),
    primary = Color(0xFFE71938),
    highlight = Color(0xFFE71938),
    text = Color.White,
    secondaryText = Color(0xB3FFFFFF),
    muted = Color(0x80FFFFFF),
    placeholder = Color(0xFF2A2729),
    focusRing = Color.White,
    error = ErrorRed,
)

private val Room = AppColors(
    theme = ThemeMode.ROOM,
    background = Color(0xFF3A0910),
    surface = Color(0xFF521019),
    surfaceAlt = Color(0xFF621520),
    card = Color(0xFF4A0E16),
    field = Color(0xFF6A1A25),
    border = Color(0x40FFFFFF),
    accent = Color(0xFFFFD166),
    primary = Color(0xFFE71938),
    highlight = Color(0xFFE71938),
    text = Color.White,
    secondaryText = Color(0xCCFFFFFF),
    muted = Color(0x99FFFFFF),
    placeholder = Color(0xFF6A1A25),
    focusRing = Color.White,
    error = ErrorRed,
)

val LocalAppColors = staticCompositionLocalOf { Night }

val LocalLowEnd = staticCompositionLocalOf { LowEnd(lowRam = false, reducedMotion = false, memoryClassMb = 64) }

/** Layout scale: screen width over the 1920-wide TV design. */
private val LocalScale = staticCompositionLocalOf { 1f }

/** The chosen palette, read once from the settings and kept for the process. */
object ThemePalette {
    val state = mutableStateOf<ColorPalette?>(null)

    fun load(activity: Activity): ColorPalette {
        val saved = activity.getSharedPreferences("settings", Activity.MODE_PRIVATE).getString("palette", null)
        return ColorPalette.entries.firstOrNull { it.name == saved } ?: ColorPalette.AUTO
    }

    /** [ColorPalette.AUTO] follows the system night mode. */
    fun colors(palette: ColorPalette, dark: Boolean): AppColors = when (palette) {
        ColorPalette.NIGHT -> Night
        ColorPalette.ROOM -> Room
        ColorPalette.AUTO -> if (dark) Night else Room
    }
}

@Composable
fun DorvonorTheme(tv: Boolean, colors: AppColors, lowEnd: LowEnd, content: @Composable () -> Unit) {
    val width = LocalConfiguration.current.screenWidthDp
    // TV layouts are drawn for 1920 wide; touch screens get half that design width.
    val scale = width / (if (tv) 1920f else 960f)
    CompositionLocalProvider(
        LocalAppColors provides colors,
        LocalLowEnd provides lowEnd,
        LocalScale provides scale,
        content = content,
    )
}

/** A design-pixel length scaled to the screen. */
@Composable
fun scaledDp(value: Number): Dp = (value.toFloat() * LocalScale.current).dp

/** Children [space] design pixels apart, scaled to the screen. */
@Composable
fun scaledSpacedBy(space: Number): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(scaledDp(space))

/** Text style in design pixels; the line height defaults to the font's own. */
@Composable
@JvmName("textStyle")
fun textStyle(
    size: Number,
    weight: FontWeight = FontWeight.Normal,
    color: Color = LocalAppColors.current.text,
    lineHeight: Number? = null,
): TextStyle {
    val scale = LocalScale.current
    return TextStyle(
        color = color,
        fontSize = (size.toFloat() * scale).sp,
        fontWeight = weight,
        lineHeight = if (lineHeight != null) (lineHeight.toFloat() * scale).sp else androidx.compose.ui.unit.TextUnit.Unspecified,
    )
}

/** The same with the size in sp and the line height in sp or em. */
@Composable
fun textStyle(
    size: TextUnit,
    weight: FontWeight = FontWeight.Normal,
    color: Color = LocalAppColors.current.text,
    lineHeight: TextUnit = TextUnit.Unspecified,
): TextStyle = textStyle(size.value, weight, color).copy(lineHeight = lineHeight)

/** The app's text style under the name the offline banner reads it by. */
object AppTheme {
    @Composable
    fun textStyle(size: TextUnit): TextStyle = app.theme.textStyle(size)
}
