package app.animation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import app.theme.scaledDp

/** Even spacing of [value] design pixels, scaled to the screen. */
@Composable
fun spacedByScaled(value: Number): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(scaledDp(value))
