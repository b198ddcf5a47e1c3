package app.account

import androidx.compose.runtime.mutableStateOf
import app.coroutine2.BillingPortalCoroutine
import app.editor.SearchTasks
import app.session.SessionHolder as ProfileStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/** State holder for the profile editor; the UI state starts at [Pending]. */
class ProfileViewModel(
    val store: ProfileStore,
    val scope: CoroutineScope,
) {

    var version = 0

    val state = mutableStateOf<ProfileUiState>(Pending)

    /**
     * The buffer holds 28 events; send suspends once it is full.
     */
    val events = Channel<Any>(28)

    /** The ticket of the latest portal request, [version]; only its answer may set [state]. */
    var requestId: Int
        get() = version
        set(value) { version = value }

    /** Asks the billing portal for its URL and maps the answer to a state (BillingPortalCoroutine mode 1). */
    suspend fun load(ticket: Int) {
        BillingPortalCoroutine(ticket, this).invoke(null)
    }

    /** The screen's first request: a fresh ticket, Pending, the request launched (SearchTasks' last kind). */
    suspend fun load() {
        SearchTasks(this, 5).invoke(scope)
    }

    /** Called with the portal's URL once the state shows it; the update-card screen draws that URL as a QR code. */
    var openUrl: (String) -> Unit = {}

    /** A new request with a fresh ticket; the state shows Pending until it answers (ActionRunner 17). */
    fun retry() {
        ActionRunner(17, this)()
    }
}
