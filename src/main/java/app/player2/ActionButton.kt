package app.player2

import androidx.compose.runtime.Composable
import app.ui.AppButton

/** The room screen's buttons: an [AppButton] that takes focus ([focusable]) only while it can be clicked. */
@Composable
fun ActionButton(text: String, focusable: Boolean, primary: Boolean = false, enabled: Boolean = true, onClick: () -> Unit) {
    AppButton(text = text, primary = primary, enabled = enabled && focusable, onClick = onClick)
}
