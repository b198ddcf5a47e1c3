/*
 * Interprets key events for a text field that controls the soft keyboard, and returning true marks
 * the event as consumed. A dismiss key of event type 2 hides the keyboard and clears the shared
 * active flag. Swallow keys of type 2 are consumed. While the field is inactive, the three
 * activation keys are consumed, and their type 1 event reactivates the field and launches
 * DelayedCallback to show the keyboard.
 */
package app.editor

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.focus.KeyNavigator
import app.keyinput.KeyEventWrapper
import app.keyinput.KeyMasks
import ui.key.getKeyEventType
import ui.key.packKeyCode
import ui.keyboard.KeyboardController

class KeyHandler(
  private val onCancel: KeyboardController?,
  private val shouldHandle: () -> Boolean,
  private val dispatcher: KeyNavigator,
  private val scope: CoroutineScope,
  private val active: MutableState<Boolean>
) : (Any?) -> Any {
  override fun invoke(arg: Any?): Any {
    val event = (arg as KeyEventWrapper).key
    fun trigger(): Boolean {
      if (event.getKeyEventType() == 2 &&
        KeyMasks.matches(packKeyCode(event.keyCode), KeyMasks.dismiss)
      ) {
        onCancel?.hide()
        active.value = false
        // The keyboard is hidden and the flag is cleared whatever shouldHandle returns, and only
        // the navigator call depends on it.
        if (!shouldHandle()) dispatcher.navigate(6, true)
        return true
      }

      // This key-down is consumed without further action.
      if (event.getKeyEventType() == 2 &&
        KeyMasks.matches(packKeyCode(event.keyCode), KeyMasks.swallow)
      ) {
        return true
      }

      // Both events of an activation key return true, so while the field is inactive the key
      // reaches no other handler, and only the type 1 event changes state.
      if (!active.value &&
        (KeyMasks.matches(packKeyCode(event.keyCode), KeyMasks.activate) ||
          KeyMasks.matches(packKeyCode(event.keyCode), KeyMasks.activateAlt) ||
          KeyMasks.matches(packKeyCode(event.keyCode), KeyMasks.activateExtra))
      ) {
        // On key release, mark the field active and show the keyboard after a short delay.
        if (event.getKeyEventType() == 1) {
          active.value = true
          scope.launch(
            block = DelayedCallback(onCancel, 0)
          )
        }
        return true
      }

      return false
    }
    return trigger()
  }
}
