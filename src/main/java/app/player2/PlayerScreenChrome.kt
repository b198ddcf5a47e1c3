package app.player2

import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import tv.dorvonor.core.play.PlayerChrome
import tv.dorvonor.core.play.PlayerHost

/** The [PlayerChrome] the player finds through ServiceLoader: [playerScreen] in a ComposeView. */
class PlayerScreenChrome : PlayerChrome {
    override fun create(activity: ComponentActivity, host: PlayerHost): View =
        ComposeView(activity).apply { setContent { playerScreen(host) } }
}

/** What the player shows instead of retry for a premium-required error; none until the app sets one. */
val premiumError = mutableStateOf<(@Composable (PlayerHost) -> Unit)?>(null)
