package ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import app.ui.AppIcon

/** The vector icon that the restart lambda `app.icons.VectorIconLambda` names: the app's [AppIcon]. */
@Composable
@JvmName("VectorIcon")
fun VectorIcon(icon: ImageVector, size: Dp, tint: Color, modifier: Modifier = Modifier) = AppIcon(icon, size, tint, modifier)
