package tv.dorvonor.core.play

import android.view.View
import androidx.activity.ComponentActivity
import java.util.ServiceLoader

/**
 * The overlay drawn over the player. The implementation is discovered at runtime by [find]
 * (a ServiceLoader lookup).
 */
interface PlayerChrome {
  /**
   * Builds the overlay view. [host] exposes the player's state and verbs.
   */
  fun create(activity: ComponentActivity, host: PlayerHost): View

  companion object {
    /** The first ServiceLoader-discovered chrome, or null. */
    fun find(): PlayerChrome? =
      runCatching {
        // Looks up through PlayerChrome's own class loader. Only the first provider is used if
        // several are registered.
        ServiceLoader.load(PlayerChrome::class.java, PlayerChrome::class.java.classLoader)
          .firstOrNull()
      }
        // A failing lookup yields no chrome.
        .getOrNull()
  }
}
