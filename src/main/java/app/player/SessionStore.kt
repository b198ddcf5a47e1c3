package app.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Holds the pending [ProfileState] attached to one [gate]. */
class SessionStore(gate: AccountViewModel) {
    /**
     * Held as Compose state, so composables reading it recompose when update changes it.
     */
    val state: MutableState<ProfileState?> = mutableStateOf(null)

    fun update(value: ProfileState?) {
        state.value = value
    }
}
