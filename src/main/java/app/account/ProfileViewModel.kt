package app.account

import androidx.compose.runtime.mutableStateOf
import app.actions.BillingTask
import app.session.SessionHolder as ProfileStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.safeCheckoutUrl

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

    /** The ticket of the latest portal request; only its answer may set [state]. */
    var requestId = 0

    /** Asks the billing portal for its URL (BillingTask mode 1) and maps the answer to a state. */
    suspend fun load(ticket: Int = ++requestId) {
        val result = runCatching { withContext(store.dispatcher) { BillingTask(store, 1).invoke() as String } }
        if (ticket != requestId) return
        val error = result.exceptionOrNull()
        // A "no-customer" code is tested before the auth check, so an error matching both gives NoCard.
        state.value = if (error == null) {
            val url = safeCheckoutUrl(result.getOrThrow())
            if (url != null) Redirect(url)
            else Error(BillFailure("POST /api/billing/portal", ApiError(200, "invalid-response")))
        } else if (ErrorMessages2.errorCode(error) == "no-customer") {
            NoCard
        } else if (ErrorMessages2.isAccountRequired(error)) {
            SignedOut
        } else {
            Error(BillFailure("POST /api/billing/portal", error))
        }
    }

    /** A new request with a fresh ticket; the state shows Pending until it answers (ActionRunner 17). */
    fun retry() {
        ActionRunner(17, this)()
    }
}
