package app.account

import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf
import app.actions.BillingTask
import app.core.CheckoutLauncher
import app.session.SessionHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Ladder
import tv.dorvonor.core.net.LadderPlan
import tv.dorvonor.core.net.Rail
import tv.dorvonor.core.net.isSubscriptionPlan
import tv.dorvonor.core.net.safeCheckoutUrl
import tv.dorvonor.tv.R

/** The plan ladder of the plans screen, the chosen plan and its checkout. */
class LadderPlanState(
    val billing: SessionHolder,
    val checkoutPrefs: CheckoutLauncher,
    val cardToken: () -> Any?,
    val scope: CoroutineScope,
) {
    val ladder = mutableStateOf<Ladder?>(null)
    val error = mutableStateOf<BillFailure?>(null)
    val selectedId = mutableStateOf<String?>(null)

    /** The checkout's phase; null before any. */
    val phase = mutableStateOf<BillingState?>(null)

    /** Shows the checkout page's URL. */
    var onShowCheckout: (String) -> Unit = {}

    suspend fun load() {
        error.value = null
        runCatching { withContext(billing.dispatcher) { BillingTask(billing, 2).invoke() as Ladder } }
            .onSuccess {
                ladder.value = it
                if (selectedId.value == null) selectedId.value = it.defaultPlanId
            }
            .onFailure { error.value = BillFailure("GET /api/billing/plans", it) }
    }

    fun isBusy(): Boolean = phase.value is OpeningRequest

    fun select(plan: LadderPlan) {
        if (!isBusy()) selectedId.value = plan.id
    }

    fun selectedPlan(): LadderPlan? = ladder.value?.plans?.firstOrNull { it.id == selectedId.value }

    /** Opens the checkout of the chosen plan on [rail]. */
    fun submitRail(rail: Rail) {
        val plan = selectedPlan() ?: return
        if (isBusy()) return
        phase.value = OpeningRequest(plan.id, rail)
        scope.launch { checkout(plan, rail) }
    }

    private suspend fun checkout(plan: LadderPlan, rail: Rail) {
        // A card token is fetched only for subscription plans paid by card; if that fails, checkout
        // still runs with a null token.
        val token = if (isSubscriptionPlan(plan.id) && rail == Rail.CARD) {
            runCatching { cardToken.invoke() as String }.getOrNull()
        } else {
            null
        }
        val result = runCatching { withContext(billing.dispatcher) { billing.billing.checkout(plan.id, rail, token) } }
        val reply = result.getOrNull()
        val error = result.exceptionOrNull()
        val outcome: BillingState = if (reply != null) {
            // A reply whose URL fails safeCheckoutUrl is a 200 "invalid-response" failure, not a redirect.
            val url = safeCheckoutUrl(reply.url)
            if (url != null) BillRedirect(url)
            else Idle(ResourceMessage(R.string.e_err_no_link), BillFailure("POST /api/billing/checkout", ApiError(200, "invalid-response")))
        } else if (error is ApiError && error.code == "checkout-pending") {
            // Pending under review unless the body says review is false.
            BillPending(error.body?.opt("review") != false)
        } else {
            val text: TextParts = when (ErrorMessages2.errorCode(error!!)) {
                "already-subscribed" -> ResourceMessage(R.string.e_err_already_subscribed)
                "timeout", "network" -> ResourceMessage(R.string.e_err_offline)
                "plan-not-offered" -> ResourceMessage(R.string.e_err_plan_not_offered)
                "account-required" -> ResourceMessage(R.string.e_err_signed_out)
                "provider-unavailable" -> ResourceMessage(R.string.e_err_page_not_open)
                else -> ErrorMessages2.errorMessage(error)
            }
            Idle(text, BillFailure("POST /api/billing/checkout", error))
        }
        // The outcome is published before the prefs write and before the URL opens.
        phase.value = outcome
        if (outcome is BillRedirect) {
            (checkoutPrefs.prefs as SharedPreferences).edit().putString("checkout-plan", plan.id)
                .putString("checkout-rail", rail.wire).putBoolean("checkout-trial", reply!!.trial)
                .putLong("checkout-at", System.currentTimeMillis()).apply()
            onShowCheckout(outcome.url)
        }
    }
}
