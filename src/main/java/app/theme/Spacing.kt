package app.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Children spaced [value] design pixels apart. */
@Composable
fun spacing(value: Number): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(scaledDp(value))

/** The faintest text: footers and version lines. */
val FaintTextColor = Color(0xFF6E6E73)
