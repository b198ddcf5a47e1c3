package screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** The setters of a search field's delegated states, as ActionHandler 12 calls them on each text change. */
object FieldStates {
    fun setFocused(focused: MutableState<Boolean>, value: Boolean) {
        focused.value = value
    }

    fun setCounter(counter: MutableIntState, value: Int) {
        counter.intValue = value
    }
}
