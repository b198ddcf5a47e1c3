package app.account

import tv.dorvonor.core.net.ApiError
import tv.dorvonor.tv.R

/** The checkout phase of the plans screen: [Idle] (with an error or none), [OpeningRequest], [BillPending], [BillRedirect]. */
sealed interface BillingState

/** The checkout is waiting on the provider; [info] when it is held for review. */
data class BillPending(val info: Boolean) : BillingState

/** The checkout page to open: its URL. */
data class BillRedirect(val url: String) : BillingState

/** A redeem state: idle, running, succeeded, or [Failed]. */
sealed interface RedeemState {
    data object Idle : RedeemState
    data object Loading : RedeemState
    data object Succeeded : RedeemState {
        val text = ResourceMessage(R.string.e_gift_applied_plain)
    }
}

/** Why a redemption failed: the code is unknown, or anything else. */
enum class RedeemFailure(val text: TextParts) {
    NotFound(ResourceMessage(R.string.dorvonor_entry_set_gift_unknown)),
    Generic(ResourceMessage(R.string.e_gen_failed)),
}

/** The service knows no gift with the code. */
val Throwable.isGiftNotFound: Boolean get() = this is ApiError && code == "gift-unknown"


/** A state of the update-card model: Pending, [Redirect], NoCard, SignedOut or [Error] (the screen reads it as WaitingState). */
sealed interface ProfileUiState

/** State of an operation that can fail with a message. */
interface OpState

/** How far a paid checkout has come, in this order (ErrorMessages2.paidStatusMessage keys on the position). */
enum class PaidStatus { WAITING, SLOW, PAID }

/** The stored checkout's progress as the plans screen shows it. */
data class SubscriptionInfo(val status: PaidStatus)
