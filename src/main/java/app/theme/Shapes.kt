package app.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape

/** A poster's rounded corners (about as the browse screens' poster placeholders draw them). */
val PosterShape: Shape = RoundedCornerShape(5)
