package app.account

/** The checkout phase of the plans screen: [Idle] (with an error or none), [OpeningRequest], [BillPending], [BillRedirect]. */
sealed interface BillingState

/** The checkout is waiting on the provider; [review] when it is held for review. */
data class BillPending(val review: Boolean) : BillingState

/** The checkout page to open: its URL. */
data class BillRedirect(val url: String) : BillingState

/** A redeem state: idle, running, succeeded, or [Failed]. */
sealed interface RedeemState {
    data object Idle : RedeemState
    data object Loading : RedeemState
    data object Succeeded : RedeemState
}

/** A state of the update-card model: Pending, [Redirect], NoCard, SignedOut or WaitingState. */
sealed interface ProfileUiState

/** State of an operation that can fail with a message. */
interface OpState

/** How far a paid checkout has come, in this order (ErrorMessages2.paidStatusMessage keys on the position). */
enum class PaidStatus { WAITING, SLOW, PAID }

/** The stored checkout's progress as the plans screen shows it. */
data class SubscriptionInfo(val status: PaidStatus)
