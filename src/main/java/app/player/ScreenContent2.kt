/*
 * A Compose screen contract whose Content draws nothing unless overridden.
 */
package app.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

interface ScreenContent2 {
    @Composable fun Content(modifier: Modifier) {}

    companion object
}
