package app.palette

import androidx.compose.ui.graphics.Color
import app.theme.ErrorRed
import app.theme.SuccessColor

/** The fixed colours of the billing screens (cards, texts, states), on the night theme's tones. */
object Palette {
    val error = ErrorRed
    val success = SuccessColor
    val positive = SuccessColor
    val accent = Color(0xFFE71938)
    val onAccent = Color.White
    val card = Color(0xFF151314)
    val cardBackground = card
    val cardSelected = Color(0xFF242123)
    val cardBorder = Color(0x33FFFFFF)
    val coveredBackground = Color(0xFF1A1819)
    val coveredBorder = SuccessColor
    val textPrimary = Color.White
    val textSecondary = Color(0xB3FFFFFF)
    val bodyText = textSecondary
    val textMuted = Color(0x80FFFFFF)
    val linkText = Color(0xFF8AB4F8)
}
