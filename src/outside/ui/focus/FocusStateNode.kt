/*
 * Passes each focus change to callback once, skipping repeats of the last state; callback must be
 * set before the first change.
 */
package ui.focus

import androidx.compose.ui.Modifier

class FocusStateNode : Modifier.Node(), FocusChangeListener {
    lateinit var callback: (FocusState) -> Unit
    var focusState: FocusState? = null

    override fun onFocusChanged(focusState: FocusState) {
        if (this.focusState != focusState) {
            this.focusState = focusState
            callback(focusState)
        }
    }
}
