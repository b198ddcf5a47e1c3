package ui

import androidx.compose.runtime.MutableState

/** The setter of a text field's delegated active (editing) state, as ActionHandler's Done action calls it. */
object UiStates {
    fun setActive(active: MutableState<Boolean>, value: Boolean) {
        active.value = value
    }
}
