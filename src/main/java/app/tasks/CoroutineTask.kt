/*
 * Runs one of two suspend jobs chosen by caseId. Case 18 posts a trailer's matching keys once they
 * are known, and case 8 runs a plan checkout and publishes the resulting billing state. Each
 * instance acts as a template: invoke has create copy the template's slots into a fresh instance,
 * puts the call argument in that copy's scope, and runs invokeSuspend on the copy, leaving the
 * template's fields unchanged. Any other caseId throws IllegalArgumentException from both create
 * and invokeSuspend.
 */
package app.tasks

import android.content.SharedPreferences
import app.account.BillFailure as FailureDetail
import app.account.BillPending
import app.account.BillRedirect
import app.account.BillingState
import app.account.ErrorMessages2 as CheckoutErrors
import app.account.Idle as BillFailure
import app.account.LadderPlanState
import app.account.ResourceMessage as Words
import app.account.TextParts as UiText
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.CheckoutReply
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.LadderPlan
import tv.dorvonor.core.net.Rail
import tv.dorvonor.core.net.isSubscriptionPlan
import tv.dorvonor.core.net.safeCheckoutUrl
import tv.dorvonor.tv.R

/**
 * The four untyped slots hold a case's inputs, and each case casts them to the types it expects,
 * so a slot holding the wrong type fails with ClassCastException only when the case runs.
 */
class CoroutineTask private constructor(
    val caseId: Int,
    val capture: Any?,
    var input: Any?,
    var holder: Any?,
    var scope: Any?,
    ) : suspend (Any?) -> Any? {

    /**
     * The secondary constructors take the slots in the reverse of the primary order and end with
     * caseId; any slot they do not take starts as null.
     */
    constructor(capture: Any?, caseId: Int) : this(caseId, capture, null, null, null)

    constructor(input: Any?, capture: Any?, caseId: Int) : this(caseId, capture, input, null, null)

    constructor(holder: Any?, input: Any?, capture: Any?, caseId: Int) :
        this(caseId, capture, input, holder, null)

    constructor(scope: Any?, holder: Any?, input: Any?, capture: Any?, caseId: Int) :
        this(caseId, capture, input, holder, scope)

        /**
         * Case 18 reads capture as the Item and input as the player; the player's cache is keyed
         * by item id and is checked before any load.
         */
        private suspend fun filterAndCacheKeys(): Any? {
            val item = capture as Item
            val player = input as trailer.TrailerPlayer
            // Waits 2000 ms before doing anything. The videoId check below therefore sees the
            // state after the wait.
            delay(2000L)
            var list = player.cache.get(item.id) as List<String>?
            if (list == null) {
                // A failing load counts as no keys, and that empty list is still cached by the put
                // below, so later runs for the same id skip loadKeys. Only keys matching idPattern
                // are kept: three loaded keys of which one matches cache a one-element list.
                val keys = runCatching { player.loadKeys(item) as List<String> }.getOrElse { emptyList() }
                val matching = keys.filter { trailer.TrailerPlayer.idPattern.matches(it) }
                player.cache.put(item.id, matching)
                list = matching
            }
            // Keys are posted only when some matched and videoId still equals this item's id.
            if (list.isNotEmpty() && player.videoId == item.id) {
                player.playState.value = trailer.Play(item.id, list)
            }
            return Unit
        }
    /**
     * Both handled cases return Unit; their results reach callers only through the state they
     * write.
     */
    suspend fun invokeSuspend(): Any? {
        return when (caseId) {
            // The build holds case 8, the plans' checkout, and 18, the trailer's keys; the other cases stay under src/outside at the same path.
            18 -> filterAndCacheKeys()
            8 -> {
                val rail = input as Rail
                val plan = holder as LadderPlan
                val checkout = capture as LadderPlanState
                // A card token is fetched only for a subscription plan paid on Rail.CARD. Any
                // other plan or rail, or a throwing token supplier, sends a null token.
                val token = if (isSubscriptionPlan(plan.id) && rail == Rail.CARD) {
                    runCatching { checkout.cardToken.invoke() as String }.getOrNull()
                } else {
                    null
                }
                val result = runCatching {
                    val billing = checkout.billing
                    val id = plan.id
                    // The checkout call runs on the billing dispatcher, and any exception,
                    // ApiError included, is held in result instead of being thrown.
                    withContext(billing.dispatcher, app.actions.CheckoutCall(billing, id, rail, token)) as CheckoutReply
                }
                val reply = result.getOrNull()
                val error = result.exceptionOrNull()
                val outcome: Any
                if (reply != null) {
                    // A reply whose url fails safeCheckoutUrl becomes a failure with the no-link
                    // text, and its detail pairs the checkout endpoint with ApiError(200,
                    // "invalid-response").
                    val url = safeCheckoutUrl(reply.url)
                    outcome = if (url != null) {
                        BillRedirect(url)
                    } else {
                        BillFailure(
                            Words(R.string.e_err_no_link, listOf(*arrayOf<Any>())),
                            FailureDetail("POST /api/billing/checkout", ApiError(200, "invalid-response")),
                        )
                    }
                } else {
                    if (error is ApiError && error.code == "checkout-pending") {
                        val body = error.body
                        // Pending carries true unless the error body has review equal to false: a
                        // null body, or any other review value, gives BillPending(true), while
                        // review false gives BillPending(false).
                        outcome = BillPending(!(if (body != null) body.opt("review") == false else false))
                    } else {
                        // "timeout" and "network" show the same offline text. Unknown codes fall
                        // through to CheckoutErrors.errorMessage.
                        val text: UiText = when (CheckoutErrors.errorCode(error!!)) {
                            "already-subscribed" -> Words(R.string.e_err_already_subscribed, listOf(*arrayOf<Any>()))
                            "timeout" -> Words(R.string.e_err_offline, listOf(*arrayOf<Any>()))
                            "checkout-pending" -> CheckoutErrors.pendingMessages(true).second as UiText
                            "plan-not-offered" -> Words(R.string.e_err_plan_not_offered, listOf(*arrayOf<Any>()))
                            "account-required" -> Words(R.string.e_err_signed_out, listOf(*arrayOf<Any>()))
                            "network" -> Words(R.string.e_err_offline, listOf(*arrayOf<Any>()))
                            "provider-unavailable" -> Words(R.string.e_err_page_not_open, listOf(*arrayOf<Any>()))
                            else -> CheckoutErrors.errorMessage(error)
                        }
                        // The detail pairs the checkout endpoint with the caught error, so the
                        // failure keeps both the shown text and its cause.
                        var detail: FailureDetail? = null
                        if (error != null) {
                            detail = FailureDetail("POST /api/billing/checkout", error)
                        }
                        outcome = BillFailure(text, detail)
                    }
                }
                // phase is written before the redirect bookkeeping below, so pending and failure
                // outcomes reach observers just as a redirect does.
                checkout.phase.value = outcome as BillingState
                if (outcome is BillRedirect) {
                    // The plan id, the rail's wire value, the trial flag and the current time are
                    // saved with apply, which writes asynchronously, before the checkout page is
                    // shown.
                    val prefs = checkout.checkoutPrefs
                    val id = plan.id
                    val wire = rail.wire
                    // getOrThrow cannot throw here, because a redirect is only built from a
                    // successful reply.
                    val trial = result.getOrThrow().trial
                    val currentTimeMillis = System.currentTimeMillis()
                    (prefs.delegate as SharedPreferences).edit().putString("checkout-plan", id)
                        .putString("checkout-rail", wire).putBoolean("checkout-trial", trial)
                        .putLong("checkout-at", currentTimeMillis).apply()
                    // onShowCheckout receives the url vetted by safeCheckoutUrl, not the raw reply
                    // url.
                    checkout.onShowCheckout.invoke(outcome.url)
                }
                Unit
            }
            else -> throw IllegalArgumentException("CoroutineTask case $caseId")
        }
    }
    /**
     * Case 8 keeps holder, input and capture, and case 18 keeps input and capture; in both, value
     * goes into the new instance's scope.
     */
    fun create(value: Any?): CoroutineTask {
        return when (caseId) {
            18 -> CoroutineTask(input, capture, 18).also { it.scope = value }
            8 -> CoroutineTask(holder, input, capture, 8).also { it.scope = value }
            else -> throw IllegalArgumentException("CoroutineTask case $caseId")
        }
    }
    /**
     * Each call runs on a fresh copy, so concurrent invocations never share the scope slot.
     */
    override suspend fun invoke(argument: Any?): Any? {
        return create(argument).invokeSuspend()
    }
}
