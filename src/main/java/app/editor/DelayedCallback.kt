/*
 * Waits 180 ms and then shows the soft keyboard, doing nothing when no keyboard controller was
 * supplied.
 */
package app.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import androidx.compose.ui.platform.SoftwareKeyboardController as KeyboardController

class DelayedCallback(
  private val callback: KeyboardController?,
  private val kind: Int
) : suspend (CoroutineScope) -> Unit {
  // Every kind runs the same body.
  override suspend fun invoke(coroutineScope: CoroutineScope) {
    delay(180L)
    callback?.show()
  }
}
