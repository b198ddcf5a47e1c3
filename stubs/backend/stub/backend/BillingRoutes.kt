// Stand-in for the service's backend (not the real server): the billing area of the HTTP API as
// tv.dorvonor.core.net.BillingApi calls it: subscription state, the plan ladder and tiers from
// stubs/backend/catalogue.json, checkout orders, gift codes from the data file, the portal, the
// payment method, cancel options with a stay offer, cancel, pause, resume and plan changes.
// Nothing is ever paid here: an account stays unpaid unless a test's own call completes an order
// (completeCheckout) or sets a subscription (BackendState.setSubscription).
package stub.backend

import org.json.JSONArray
import org.json.JSONObject

object BillingRoutes {
    private const val STAY_PERCENT = 30
    private const val STAY_MONTHS = 3
    private const val PAUSE_DAYS = 30

    fun install(server: StubServer, st: BackendState) {
        fun route(method: String, path: String, handler: (BackendState, Request, Account) -> Response) =
            server.route(method, path) { req, _ ->
                AccountRoutes.sync(st) { st.admitted(req)?.let { (_, a) -> handler(st, req, a) } ?: SIGNED_IN_REQUIRED }
            }
        route("GET", "/api/billing/subscription") { s, _, a -> ok(billing(s, a)) }
        route("GET", "/api/billing/plans", ::plans)
        route("POST", "/api/billing/checkout", ::checkout)
        route("POST", "/api/billing/redeem", ::redeem)
        route("POST", "/api/billing/portal", ::portal)
        route("GET", "/api/billing/payment-method", ::paymentMethod)
        route("GET", "/api/billing/cancel-options", ::cancelOptions)
        route("POST", "/api/billing/subscription/cancel", ::cancel)
        route("POST", "/api/billing/subscription/pause", ::pause)
        route("POST", "/api/billing/subscription/resume", ::resume)
        route("POST", "/api/billing/stay-offer/checkout", ::stayCheckout)
        route("GET", "/api/billing/subscription/change-preview", ::changePreview)
        route("POST", "/api/billing/subscription/change", ::change)
    }

    /** Completes the payment of checkout [orderId], as the payment provider would; a test's own call. */
    fun completeCheckout(st: BackendState, orderId: String) = synchronized(st) {
        val order = st.orders.getValue(orderId)
        val account = st.accounts.getValue(order.getString("accountId"))
        val plan = st.planById(order.getString("planId"))!!
        if (plan.optBoolean("recurring") || plan.optString("term") == "sub") {
            st.setSubscription(account.id, plan.getString("id"), if (order.optBoolean("trial")) "trialing" else "active")
            if (order.optBoolean("trial")) account.subscription.trialEndsAt = st.now() + plan.optInt("trialDays") * BackendState.DAY
            account.subscription.lastCharge = order.optDouble("amountUsd") to st.now()
        } else {
            val from = maxOf(st.now(), account.premiumUntil ?: 0L)
            account.premiumUntil = from + plan.optInt("months", 1) * 30L * BackendState.DAY
            account.premiumTier = plan.optString("tier").ifEmpty { "plus" }
        }
        order.put("paid", true)
    }

    private fun live(a: Account) = a.subscription.status != null

    fun billing(st: BackendState, a: Account): JSONObject {
        val sub = a.subscription
        val tier = st.tierOf(a)
        val tierJson = st.tierJson(tier)
        val plan = sub.planId?.let { st.planById(it) }
        val json = JSONObject()
            .put("active", sub.status in setOf("active", "trialing", "past_due", "canceled") && !sub.paused)
            .put("renewsAt", sub.renewsAt ?: JSONObject.NULL).put("endsAt", sub.endsAt ?: JSONObject.NULL)
            .put("trialEndsAt", sub.trialEndsAt ?: JSONObject.NULL).put("planId", sub.planId ?: JSONObject.NULL)
            .put("planAmountUsd", plan?.optDouble("amountUsd") ?: JSONObject.NULL)
            .put("paused", sub.paused).put("pauseScheduled", sub.pauseScheduled)
            .put("pausesAt", sub.pausesAt ?: JSONObject.NULL).put("pausedUntil", sub.pausedUntil ?: JSONObject.NULL)
            .put("tier", tier).put("tierName", tierJson.getString("name")).put("limits", tierJson.getJSONObject("limits"))
            .put("premiumUntil", a.premiumUntil ?: JSONObject.NULL).put("planName", plan?.optString("name") ?: JSONObject.NULL)
            .put("paymentIssue", sub.status == "past_due").put("trialCancelled", sub.status == "canceled" && sub.trialEndsAt != null)
        sub.status?.let { json.put("status", it) }
        st.pendingPlans[a.id]?.let { (planId, tierName) -> json.put("pendingPlanId", planId).put("pendingTierName", tierName) }
        return json
    }

    private fun plans(st: BackendState, req: Request, a: Account): Response {
        val current = st.tierOf(a)
        val tiers = objects(st.data.getJSONArray("tiers")).map { t ->
            JSONObject().put("id", t.getString("id")).put("name", t.getString("name")).put("current", t.getString("id") == current)
                .put("features", t.getJSONArray("features")).put("plans", t.getJSONArray("plans"))
        }
        return ok(
            JSONObject().put("plans", st.data.getJSONArray("plans")).put("tiers", JSONArray(tiers))
                .put("trialEligible", !a.everSubscribed).put("currentTier", current),
        )
    }

    private fun order(st: BackendState, a: Account, plan: JSONObject, rail: String, amount: Double, context: String?): JSONObject {
        val id = st.nextId("ord")
        val trial = !a.everSubscribed && plan.optInt("trialDays") > 0 && plan.optBoolean("recurring")
        val order = JSONObject().put("orderId", id).put("accountId", a.id).put("planId", plan.getString("id"))
            .put("rail", rail).put("amountUsd", amount).put("trial", trial).put("context", context ?: JSONObject.NULL)
        st.orders[id] = order
        return JSONObject().put("orderId", id).put("url", "https://pay.example.test/checkout/$id")
            .put("provider", if (rail == "card") "stub-card" else "stub-crypto").put("rail", rail).put("trial", trial)
    }

    private fun checkout(st: BackendState, req: Request, a: Account): Response {
        val body = req.json()
        val plan = st.planById(body.optString("planId")) ?: return error(404, "not-found")
        val rail = body.optString("rail")
        if (rail !in strings(plan.optJSONArray("rails"))) return error(400, "invalid-input")
        if (plan.optBoolean("recurring") && live(a) && a.subscription.status != "canceled") return error(409, "already-subscribed")
        return ok(order(st, a, plan, rail, plan.getDouble("amountUsd"), null))
    }

    private fun redeem(st: BackendState, req: Request, a: Account): Response {
        val code = req.json().optString("code").trim().uppercase()
        val gift = objects(st.data.getJSONArray("giftCodes")).firstOrNull { it.getString("code") == code }
            ?: return error(404, "gift-unknown")
        if (!st.usedGifts.add(code)) return error(409, "gift-used")
        val months = gift.getInt("months")
        a.premiumUntil = maxOf(st.now(), a.premiumUntil ?: 0L) + months * 30L * BackendState.DAY
        a.premiumTier = gift.getString("tier")
        val tier = st.tierJson(gift.getString("tier"))
        return ok(
            JSONObject().put("months", months).put("premiumUntil", a.premiumUntil)
                .put("tier", tier.getString("id")).put("tierName", tier.getString("name")),
        )
    }

    private fun portal(st: BackendState, req: Request, a: Account): Response {
        // The portal needs a billing customer: an account that has saved a card.
        if (a.subscription.card == null) return error(409, "no-customer")
        return ok(JSONObject().put("url", "https://billing.example.test/portal/${a.id}"))
    }

    private fun paymentMethod(st: BackendState, req: Request, a: Account): Response {
        val sub = a.subscription
        val card = sub.card
        val recurring = sub.planId?.let { st.planById(it) }?.let { it.optBoolean("recurring") || it.optString("term") == "sub" } == true
        return ok(
            JSONObject().put("cardSaved", card != null)
                .put("card", card?.let { JSONObject().put("brand", it.first).put("last4", it.second) } ?: JSONObject.NULL)
                .put("lastCharge", sub.lastCharge?.let { JSONObject().put("amountUsd", it.first).put("at", it.second) } ?: JSONObject.NULL)
                .put("neededForRenewals", recurring && card == null).put("canUpdate", live(a))
                .put("paymentIssue", sub.status == "past_due").put("providerName", "Stub Pay"),
        )
    }

    private fun reasons(st: BackendState) = objects(st.data.getJSONArray("cancelReasons"))

    private fun tiles(st: BackendState, a: Account): List<JSONObject> =
        objects(st.data.getJSONArray("tiers")).flatMap { t ->
            objects(t.getJSONArray("plans")).filter { it.optString("term") == "sub" }.map { p ->
                val amount = p.getDouble("amountUsd")
                JSONObject().put("tier", t.getString("id")).put("name", t.getString("name")).put("planId", p.getString("id"))
                    .put("amountUsd", amount).put("offerUsd", Math.round(amount * (100 - STAY_PERCENT)) / 100.0)
                    .put("features", t.getJSONArray("features"))
            }
        }

    private fun cancelOptions(st: BackendState, req: Request, a: Account): Response {
        val sub = a.subscription
        if (!live(a)) return error(409, "no-subscription")
        val tierName = st.tierJson(st.tierOf(a)).getString("name")
        val start = sub.renewsAt ?: st.now()
        return ok(
            JSONObject().put("reasonRequired", true).put("reasons", JSONArray(reasons(st)))
                .put("subscription", JSONObject().put("status", sub.status).put("planId", sub.planId ?: JSONObject.NULL)
                    .put("tierName", tierName).put("renewsAt", sub.renewsAt ?: JSONObject.NULL).put("trial", sub.status == "trialing"))
                .put("trialNeverCharged", sub.status == "trialing" && sub.lastCharge?.first == 0.0)
                .put("stayOffer", JSONObject().put("eligible", sub.status == "active").put("percentOff", STAY_PERCENT)
                    .put("months", STAY_MONTHS).put("headline", "Stay for $STAY_PERCENT% off").put("tiles", JSONArray(tiles(st, a))))
                .put("pause", JSONObject().put("days", PAUSE_DAYS).put("startsAt", start).put("until", start + PAUSE_DAYS * BackendState.DAY)),
        )
    }

    /** Null when the reason and text answer what the cancel options ask, else the error reply. */
    private fun badAnswer(st: BackendState, body: JSONObject): Response? {
        val reason = reasons(st).firstOrNull { it.getString("id") == body.optString("reason") } ?: return error(400, "invalid-input")
        if (reason.optBoolean("textRequired") && body.optString("text").isBlank()) return error(400, "invalid-input")
        return null
    }

    private fun cancel(st: BackendState, req: Request, a: Account): Response {
        val sub = a.subscription
        if (!live(a) || sub.status == "canceled") return error(409, "no-subscription")
        badAnswer(st, req.json())?.let { return it }
        sub.status = "canceled"
        sub.endsAt = sub.renewsAt
        sub.renewsAt = null
        sub.pauseScheduled = false
        return ok(billing(st, a))
    }

    private fun pause(st: BackendState, req: Request, a: Account): Response {
        val sub = a.subscription
        if (sub.status != "active") return error(409, "no-subscription")
        badAnswer(st, req.json())?.let { return it }
        sub.pauseScheduled = true
        sub.pausesAt = sub.renewsAt
        sub.pausedUntil = (sub.renewsAt ?: st.now()) + PAUSE_DAYS * BackendState.DAY
        return ok(billing(st, a))
    }

    private fun resume(st: BackendState, req: Request, a: Account): Response {
        val sub = a.subscription
        if (!live(a)) return error(409, "no-subscription")
        if (sub.status == "canceled") {
            sub.status = "active"
            sub.renewsAt = sub.endsAt
            sub.endsAt = null
        }
        sub.paused = false
        sub.pauseScheduled = false
        sub.pausesAt = null
        sub.pausedUntil = null
        return ok(billing(st, a))
    }

    private fun stayCheckout(st: BackendState, req: Request, a: Account): Response {
        val body = req.json()
        val tile = tiles(st, a).firstOrNull { it.getString("planId") == body.optString("planId") } ?: return error(404, "not-found")
        if (a.subscription.status != "active") return error(409, "no-subscription")
        val plan = st.planById(tile.getString("planId"))!!
        return ok(order(st, a, plan, "card", tile.getDouble("offerUsd"), body.optString("context")))
    }

    private fun planAmount(p: JSONObject) =
        JSONObject().put("planId", p.getString("id")).put("name", p.getString("name")).put("amountUsd", p.getDouble("amountUsd"))

    private fun changePreview(st: BackendState, req: Request, a: Account): Response {
        val sub = a.subscription
        val next = st.planById(req.query["planId"].orEmpty())?.takeIf { it.optString("term") == "sub" } ?: return error(404, "not-found")
        val current = sub.planId?.let { st.planById(it) }
        if (current == null || sub.status !in setOf("active", "trialing")) return error(409, "no-subscription")
        val now = current.getDouble("amountUsd")
        val then = next.getDouble("amountUsd")
        val kind = when {
            sub.status == "trialing" -> "trial"
            next.getString("id") == current.getString("id") -> "keep"
            then > now -> "upgrade"
            else -> "downgrade"
        }
        val daysLeft = (((sub.renewsAt ?: st.now()) - st.now()) / BackendState.DAY).toInt().coerceAtLeast(0)
        val charge = if (kind == "upgrade") Math.round((then - now) * daysLeft / 30.0 * 100) / 100.0 else 0.0
        val id = st.nextId("prev")
        st.previews[id] = a.id to next.getString("id")
        return ok(
            JSONObject().put("previewId", id).put("kind", kind).put("current", planAmount(current)).put("next", planAmount(next))
                .put("chargeNowUsd", charge).put("estimated", true).put("daysLeft", daysLeft)
                .put("nextBillingAt", sub.renewsAt ?: JSONObject.NULL).put("thenAmountUsd", then).put("trial", kind == "trial")
                .put("card", sub.card?.let { JSONObject().put("brand", it.first).put("last4", it.second) } ?: JSONObject.NULL),
        )
    }

    private fun change(st: BackendState, req: Request, a: Account): Response {
        val body = req.json()
        val (owner, planId) = st.previews[body.optString("previewId")] ?: return error(409, "preview-expired")
        if (owner != a.id || planId != body.optString("planId")) return error(409, "preview-expired")
        st.previews.remove(body.optString("previewId"))
        val next = st.planById(planId)!!
        val current = st.planById(a.subscription.planId ?: "")
        if (current != null && next.getDouble("amountUsd") < current.getDouble("amountUsd")) {
            // A downgrade waits for the renewal.
            st.pendingPlans[a.id] = planId to st.tierJson(next.getString("tier")).getString("name")
        } else {
            st.pendingPlans.remove(a.id)
            a.subscription.planId = planId
            a.subscription.tier = next.getString("tier")
        }
        return ok(billing(st, a))
    }
}
