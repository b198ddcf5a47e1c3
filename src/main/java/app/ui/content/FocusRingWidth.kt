package app.ui.content

import androidx.compose.ui.unit.dp

/** The width of the focus ring around cards. */
val FocusRingWidth = 3.dp
