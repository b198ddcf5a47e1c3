package app.session

import androidx.compose.runtime.mutableStateOf
import app.actions.BillingTask
import app.chat.ChatHolder
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.BillingApi
import tv.dorvonor.core.net.Redeemed
import tv.dorvonor.core.ui.Dorvonor

/** The billing/session part of the services container. */
class SessionHolder(val dorvonor: Dorvonor, val chat: ChatHolder) {
    /** The billing client on the app's HTTP client (BillingTask mode 3). */
    val billing: BillingApi by lazy { BillingTask(this, 3).invoke() as BillingApi }

    /** The API thread that billing calls run on. */
    val dispatcher get() = chat.dispatcher

    /** This session: [sub] records whether the last fetched subscription covers the account. */
    val session: SessionHolder get() = this
    val sub = mutableStateOf(false)

    /** The time the coverage is judged at: now. */
    fun paid(): Long = System.currentTimeMillis()

    suspend fun redeemGift(code: String): Redeemed = withContext(dispatcher) { billing.redeem(code) }
}
