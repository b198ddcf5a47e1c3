/*
 * Wraps the billing endpoints. Each method sends one method, path and body triple through the
 * injected call function and hands the reply to a matching parse function. The only state is that
 * transport, so calls are independent of one another. Reads pass a null body, while several POSTs
 * send an empty JSONObject.
 */
package tv.dorvonor.core.net

import org.json.JSONObject

/**
 * The transport is any (method, path, body) function, so a handler other than DorvonorHttp can stand
 * in.
 */
class BillingApi(private val call: (String, String, JSONObject?) -> Any?) {
    /**
     * Adapts DorvonorHttp.request to the three-argument function type.
     */
    constructor(http: DorvonorHttp) : this({ m, p, b -> http.request(m, p, b) })

    fun subscription(): Billing = parseBilling(call("GET", "/api/billing/subscription", null))

    fun plans(): Ladder = parseLadder(call("GET", "/api/billing/plans", null))

    /**
     * fingerprint is added to the body only when non-null, so a null leaves the key out entirely.
     */
    fun checkout(planId: String, rail: Rail, fingerprint: String? = null): CheckoutReply {
        val body = JSONObject().put("planId", planId).put("rail", rail.wire)
        if (fingerprint != null) body.put("fingerprint", fingerprint)
        return parseCheckout(call("POST", "/api/billing/checkout", body))
    }

    fun redeem(code: String): Redeemed = parseRedeemed(
        call("POST", "/api/billing/redeem", JSONObject().put("code", code)),
    )

    /** A URL to the hosted billing portal. */
    fun portal(): String = parsePortal(call("POST", "/api/billing/portal", JSONObject()))

    fun paymentMethod(): PaymentMethod =
        parsePaymentMethod(call("GET", "/api/billing/payment-method", null))

    fun cancel(answer: CancelAnswer): Billing =
        parseBilling(call("POST", "/api/billing/subscription/cancel", answerBody(answer)))

    fun pause(answer: CancelAnswer): Billing =
        parseBilling(call("POST", "/api/billing/subscription/pause", answerBody(answer)))

    fun cancelOptions(): CancelOptions =
        parseCancelOptions(call("GET", "/api/billing/cancel-options", null))

    /**
     * The answerBody fields are copied in after planId and context, so a same-named key from the
     * answer replaces them.
     */
    fun stayCheckout(planId: String, context: String, answer: CancelAnswer = CancelAnswer()): CheckoutReply {
        val body = JSONObject().put("planId", planId).put("context", context)
        val extra = answerBody(answer)
        extra.keys().forEach { body.put(it, extra.opt(it)) }
        return parseCheckout(call("POST", "/api/billing/stay-offer/checkout", body))
    }

    fun resume(): Billing =
        parseBilling(call("POST", "/api/billing/subscription/resume", JSONObject()))

    /**
     * planId travels in the query string built by DorvonorHttp.query, and the parsed preview may
     * be null.
     */
    fun changePreview(planId: String): ChangePreview? =
        parsePreview(call("GET", "/api/billing/subscription/change-preview${DorvonorHttp.query("planId" to planId)}", null))

    fun change(planId: String, previewId: String): Billing = parseBilling(
        call(
            "POST", "/api/billing/subscription/change",
            JSONObject().put("planId", planId).put("previewId", previewId),
        ),
    )
}
