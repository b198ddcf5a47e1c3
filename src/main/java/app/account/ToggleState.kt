package app.account

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope

class ToggleState() {
    /**
     * Starts collapsed. Both constructors produce the same initial state.
     */
    val expanded = mutableStateOf(false)

    // The source and scope are accepted but not used.
    constructor(source: Any?, scope: CoroutineScope) : this()
}
