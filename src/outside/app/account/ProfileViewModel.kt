package app.account

import androidx.compose.runtime.mutableStateOf
import d5.ProfileStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/** State holder for the profile editor; the UI state starts at [Idle]. */
class ProfileViewModel(
    val store: ProfileStore,
    val scope: CoroutineScope,
) {

    var version = 0

    val state = mutableStateOf<ProfileUiState>(Idle)

    /**
     * The buffer holds 28 events; send suspends once it is full.
     */
    val events = Channel<Any>(28)
}
