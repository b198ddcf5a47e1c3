/*
 * Turns loosely typed org.json replies about subscriptions, plans, payment methods, cancellation,
 * checkout and gift codes into billing model objects, and adds small checks and formatters used
 * around them. Each parser first coerces its input with rec, reads fields through v and narrows
 * each field with the private helpers str, text, number, wholeNumber, at, recs, strings and rails.
 * A missing or wrongly typed field becomes "", null, false or an empty list instead of an error.
 * Only a few parsers (parseStayOffer, parsePreview) reject a whole reply. No state is shared
 * beyond the constant id pattern and status sets.
 */
package tv.dorvonor.core.net

import org.json.JSONArray
import org.json.JSONObject
import java.net.URI
import java.util.Locale
import java.util.regex.Pattern

/**
 * Plan id that parseLadder treats as the headline subscription, and that isSubscriptionPlan always
 * accepts.
 */
const val HEADLINE_ID = "sub_monthly"
/**
 * Matches lower-case letters followed by ".sub": "gold.sub" matches, while "Gold.sub" and
 * "gold.sub2" do not.
 */
private val SUB_ID = Pattern.compile("^[a-z]+\\.sub$")

/* ---- parsers ---- */

fun parseBilling(value: Any?): Billing {
    // A non-object input becomes an empty object, so every field reads as absent and an all-null,
    // all-false Billing comes back.
    val body = rec(value)
    // A subscription exists only when status is a non-empty string, and each flag is true only for
    // a literal true.
    val subscription =
        text(v(body, "status"))?.let { status ->
            Subscription(
                status = status,
                active = v(body, "active") == true,
                renewsAt = at(v(body, "renewsAt")),
                endsAt = at(v(body, "endsAt")),
                trialEndsAt = at(v(body, "trialEndsAt")),
                planId = text(v(body, "planId")),
                planAmountUsd = number(v(body, "planAmountUsd")),
                pendingPlanId = text(v(body, "pendingPlanId")),
                pendingTierName = text(v(body, "pendingTierName")),
                paused = v(body, "paused") == true,
                pauseScheduled = v(body, "pauseScheduled") == true,
                pausesAt = at(v(body, "pausesAt")),
                pausedUntil = at(v(body, "pausedUntil")),
            )
        }
    val limitsBody = rec(v(body, "limits"))
    val tierAccess = text(v(body, "tier"))
    val tier =
        tierAccess?.let { access ->
            val devices = wholeNumber(v(limitsBody, "devices"))
            val profiles = wholeNumber(v(limitsBody, "profiles"))
            Tier(
                id = access,
                name = text(v(body, "tierName")) ?: access,
                // No silent default on a malformed limits object.
                limits =
                    if (devices != null && profiles != null) {
                        Limits(
                            devices = devices,
                            profiles = profiles,
                            maxQuality = str(v(limitsBody, "maxQuality")),
                        )
                    } else {
                        null
                    },
            )
        }
    return Billing(
        subscription = subscription,
        premiumUntil = at(v(body, "premiumUntil")),
        planName = text(v(body, "planName")),
        tier = tier,
        paymentIssue = v(body, "paymentIssue") == true,
        paymentGraceUntil = at(v(body, "paymentGraceUntil")),
        message = text(v(body, "message")),
        trialCancelled = v(body, "trialCancelled") == true,
    )
}

/**
 * Returns null unless the offer is eligible, both counts are whole and at least one tile survives.
 */
fun parseStayOffer(value: Any?): StayOffer? {
    val body = rec(value)
    val tiles =
        recs(v(body, "tiles")).mapNotNull { t ->
            val tier = v(t, "tier") as? String ?: return@mapNotNull null
            val planId = v(t, "planId") as? String ?: return@mapNotNull null
            val wasPrice = number(v(t, "amountUsd")) ?: return@mapNotNull null
            val nowPrice = number(v(t, "offerUsd")) ?: return@mapNotNull null
            StayTile(
                tier = tier,
                name = text(v(t, "name")) ?: tier,
                planId = planId,
                amountUsd = wasPrice,
                offerUsd = nowPrice,
                features = strings(v(t, "features")),
            )
        }
    val percentOff = wholeNumber(v(body, "percentOff"))
    val months = wholeNumber(v(body, "months"))
    // Valid only when every render input is present.
    return if (v(body, "eligible") == true && percentOff != null && months != null && tiles.isNotEmpty()) {
        StayOffer(percentOff, months, str(v(body, "headline")), tiles)
    } else {
        null
    }
}

/**
 * Truncates toward zero, so 1700000000000.9 becomes 1700000000000; a non-finite or non-numeric
 * value gives null.
 */
private fun at(value: Any?): Long? = number(value)?.toLong()

/**
 * Bounds a gift code to code-shaped characters: trimmed, upper-cased,
 * stripped to A-Z, 0-9 and '-', at most 24 characters.
 */
fun giftCodeOf(raw: String): String {
    // Locale.ROOT keeps upper-casing independent of the device language. " ab c-12 " trims and
    // upper-cases to "AB C-12", then loses the space to give "ABC-12".
    val code = raw.trim().uppercase(Locale.ROOT)
    return code.replace(Pattern.compile("[^A-Z0-9-]").toRegex(), "").take(24)
}

/**
 * True for the headline id or any id of the SUB_ID shape.
 */
fun isSubscriptionPlan(id: String): Boolean = id == HEADLINE_ID || SUB_ID.matcher(id).matches()
/**
 * Statuses from which cancellable allows a cancel.
 */
private val CANCELLABLE = setOf("active", "trialing", "past_due", "unpaid", "paused")
/**
 * The only change kinds parsePreview accepts; any other kind makes the preview null.
 */
private val KINDS = setOf("upgrade", "downgrade", "trial", "keep")

/**
 * A scheduled pause makes a subscription cancellable even when its status is outside the set, for
 * example "canceled".
 */
fun cancellable(subscription: Subscription?): Boolean =
    subscription != null && (subscription.status in CANCELLABLE || subscription.pauseScheduled)

/**
 * Needs the active flag and an active or trialing status; "past_due" with active true gives false.
 */
fun changeable(subscription: Subscription?): Boolean =
    subscription != null && subscription.active &&
        (subscription.status == "active" || subscription.status == "trialing")

/**
 * Locale.ROOT forces a dot separator: 3.5 gives "$3.50", 2.999 gives "$3.00".
 */
fun money(amount: Double): String = "\$" + String.format(Locale.ROOT, "%.2f", amount)

/**
 * The reason is sent as given when non-empty, and text is sent trimmed only when it has a
 * non-blank character. An answer with neither becomes {}.
 */
fun answerBody(answer: CancelAnswer): JSONObject {
    val body = JSONObject()
    if (answer.reason.isNotEmpty()) {
        body.put("reason", answer.reason)
    }
    if (answer.text.isNotBlank()) {
        body.put("text", answer.text.trim())
    }
    return body
}

/// A finite number as a double; anything else (absent, null, wrong type,
/// NaN, infinite) is null.
private fun number(value: Any?): Double? = (value as? Number)?.toDouble()?.takeIf { it.isFinite() }

/**
 * lastCharge exists only with a finite amount; its time can still be null.
 */
fun parsePaymentMethod(value: Any?): PaymentMethod {
    val body = rec(value)
    val lastCharge = rec(v(body, "lastCharge"))
    val amount = number(v(lastCharge, "amountUsd"))
    return PaymentMethod(
        cardSaved = v(body, "cardSaved") == true,
        card = card(v(body, "card")),
        lastCharge = amount?.let { LastCharge(it, at(v(lastCharge, "at"))) },
        neededForRenewals = v(body, "neededForRenewals") == true,
        canUpdate = v(body, "canUpdate") == true,
        paymentIssue = v(body, "paymentIssue") == true,
        providerName = str(v(body, "providerName")),
    )
}

fun parseCancelOptions(value: Any?): CancelOptions {
    val body = rec(value)
    // Cast rather than rec, so an absent subscription yields null instead of a record of blanks.
    val subscriptionBody = v(body, "subscription") as? JSONObject
    val pauseBody = rec(v(body, "pause"))
    val reasonRequired = v(body, "reasonRequired") != false
    // An absent `reasonRequired` counts as true; only an explicit false
    // turns the gate off.
    val reasons =
        recs(v(body, "reasons")).mapNotNull { r ->
            val k = text(v(r, "id")) ?: return@mapNotNull null
            // Reasons without an id are dropped, and a missing label falls back to the id.
            CancelReason(
                id = k,
                label = text(v(r, "label")) ?: k,
                textRequired = v(r, "textRequired") == true,
                textOptional = v(r, "textOptional") == true,
            )
        }
    // pause exists only when days is a whole number. stayOffer is null unless parseStayOffer's
    // full eligibility holds.
    return CancelOptions(
        reasonRequired = reasonRequired,
        reasons = reasons,
        subscription =
            subscriptionBody?.let { sub ->
                CancelSubscription(
                    status = str(v(sub, "status")),
                    planId = text(v(sub, "planId")),
                    tierName = text(v(sub, "tierName")),
                    renewsAt = at(v(sub, "renewsAt")),
                    trial = v(sub, "trial") == true,
                )
            },
        trialNeverCharged = v(body, "trialNeverCharged") == true,
        stayOffer = parseStayOffer(v(body, "stayOffer")),
        pause =
            wholeNumber(v(pauseBody, "days"))?.let { days ->
                PauseOffer(
                    days = days,
                    until = at(v(pauseBody, "until")),
                    startsAt = at(v(pauseBody, "startsAt")),
                )
            },
    )
}

/**
 * Fields are positional; missing strings become "". The url is not checked here, which is what
 * safeCheckoutUrl is for.
 */
internal fun parseCheckout(value: Any?): CheckoutReply {
    val body = rec(value)
    return CheckoutReply(
        str(v(body, "orderId")),
        str(v(body, "url")),
        str(v(body, "provider")),
        str(v(body, "rail")),
        v(body, "trial") == true,
    )
}

fun parseLadder(value: Any?): Ladder {
    val body = rec(value)
    val plans = recs(v(body, "plans")).mapNotNull { parseLadderPlan(it) }
    // The headline must carry the HEADLINE_ID id, be recurring and offer the card rail.
    val headline = plans.firstOrNull { it.id == HEADLINE_ID && it.recurring && it.rails.contains(Rail.CARD) }
    // Packs are one-off plans with at least one known rail, so recurring plans other than the
    // headline drop out.
    val packs = plans.filter { !it.recurring && it.rails.isNotEmpty() }
    // A defaultSelected flag counts only on the headline or a pack; on any other plan it is
    // ignored.
    val marked = plans.firstOrNull { it.defaultSelected && (it == headline || packs.contains(it)) }
    val tiers =
        recs(v(body, "tiers")).mapNotNull { tier ->
            val plan =
                recs(v(tier, "plans")).firstOrNull {
                    // A tier keeps only its first "sub" term plan with the card rail; a tier
                    // without one is dropped.
                    v(it, "term") == "sub" && rails(v(it, "rails")).contains(Rail.CARD)
                } ?: return@mapNotNull null
            val tierId = v(tier, "id") as? String ?: return@mapNotNull null
            val planId = v(plan, "id") as? String ?: return@mapNotNull null
            val amount = number(v(plan, "amountUsd")) ?: return@mapNotNull null
            TierPlan(
                planId,
                tierId,
                text(v(tier, "name")) ?: tierId,
                str(v(plan, "fullName")),
                amount,
                v(tier, "current") == true,
                strings(v(tier, "features")),
            )
        }
    // The trial flag is ignored when no headline plan survived.
    val trialEligible = headline != null && v(body, "trialEligible") == true
    val noHeadline = headline == null
    // Without a marked default: the headline plan, else the "twelve" pack,
    // else the first pack.
    val selected =
        marked ?: if (headline == null) {
            packs.firstOrNull { it.id == "twelve" } ?: packs.firstOrNull()
        } else {
            headline
        }
    // "" when there is neither a headline nor any pack.
    val selectedId = selected?.id ?: ""
    val currentTier = text(v(body, "currentTier"))
    return Ladder(headline, packs, trialEligible, noHeadline, selectedId, tiers, currentTier)
}

/**
 * Plans without an id or finite amount are skipped by parseLadder. Months defaults to 1, and
 * trialDays of 0 or less becomes null.
 */
private fun parseLadderPlan(body: JSONObject): LadderPlan? {
    val id = v(body, "id") as? String ?: return null
    val amount = number(v(body, "amountUsd")) ?: return null
    return LadderPlan(
        id,
        str(v(body, "name")),
        amount,
        wholeNumber(v(body, "months")) ?: 1,
        v(body, "recurring") == true,
        rails(v(body, "rails")),
        wholeNumber(v(body, "trialDays"))?.takeIf { it > 0 },
        text(v(body, "perMonth")),
        text(v(body, "strikethrough")),
        text(v(body, "freeMonths")),
        text(v(body, "save")),
        text(v(body, "badge")),
        text(v(body, "blurb")),
        strings(v(body, "features")),
        v(body, "defaultSelected") == true,
    )
}

/**
 * Null unless previewId is non-empty and kind is one of KINDS. A missing charge reads as 0.0 and
 * missing daysLeft as 0.
 */
fun parsePreview(value: Any?): ChangePreview? {
    val body = rec(value)
    val id = text(v(body, "previewId")) ?: return null
    val kind = v(body, "kind") as? String ?: return null
    if (kind !in KINDS) return null

    // Each side is null on its own when its amount is missing, so current may exist while next
    // does not.
    fun plan(value: Any?): PlanAmount? {
        val plan = rec(value)
        val amount = number(v(plan, "amountUsd")) ?: return null
        return PlanAmount(planId = str(v(plan, "planId")), name = str(v(plan, "name")), amountUsd = amount)
    }
    return ChangePreview(
        previewId = id,
        kind = kind,
        current = plan(v(body, "current")),
        next = plan(v(body, "next")),
        chargeNowUsd = number(v(body, "chargeNowUsd")) ?: 0.0,
        estimated = v(body, "estimated") == true,
        daysLeft = wholeNumber(v(body, "daysLeft")) ?: 0,
        nextBillingAt = at(v(body, "nextBillingAt")),
        thenAmountUsd = number(v(body, "thenAmountUsd")),
        trial = v(body, "trial") == true,
        card = card(v(body, "card")),
    )
}

/** The portal reply's url, "" when it has none. */
internal fun parsePortal(value: Any?): String = str(v(rec(value), "url"))

/**
 * Months defaults to 0 and the strings default to "".
 */
fun parseRedeemed(value: Any?): Redeemed {
    val body = rec(value)
    return Redeemed(
        months = wholeNumber(v(body, "months")) ?: 0,
        premiumUntil = at(v(body, "premiumUntil")),
        tier = str(v(body, "tier")),
        tierName = str(v(body, "tierName")),
    )
}

/** Accepts only an https URL with a host, no user info and no control characters. */
fun safeCheckoutUrl(value: Any?): String? {
    // The length cap is checked before any parsing work.
    if (value !is String || value.length > 8192) return null
    // Rejects every character up to space, so spaces, tabs and newlines fail, as does DEL.
    if (value.any { it <= ' ' || it == '\u007f' }) return null
    // The URI constructor throws on malformed syntax; that becomes null.
    val uri = runCatching { URI(value) }.getOrNull() ?: return null
    val host = uri.host
    if (uri.scheme != "https" || host.isNullOrEmpty() || uri.rawUserInfo != null) return null
    return value
}

/* ---- helpers ---- */

private fun card(value: Any?): Card? {
    // last4 must be exactly four ASCII digits; "12345" or "" gives no card at all, whatever the
    // brand.
    val body = rec(value)
    val last4 = str(v(body, "last4"))
    return if (Regex("^\\d{4}$").matches(last4)) Card(str(v(body, "brand")), last4) else null
}

private fun str(value: Any?): String = value as? String ?: ""

/** An empty string counts as absent. */
private fun text(value: Any?): String? = (value as? String)?.takeIf { it.isNotEmpty() }

/// A finite number that is exactly whole, else null.
private fun wholeNumber(value: Any?): Int? {
    val v = number(value) ?: return null
    // 3.0 gives 3 and 3.5 gives null. toInt saturates, so 1e12 becomes Int.MAX_VALUE.
    if (v % 1.0 != 0.0) return null
    return v.toInt()
}

/**
 * Never null: anything but a JSONObject becomes a fresh empty one.
 */
private fun rec(value: Any?): JSONObject = value as? JSONObject ?: JSONObject()

/**
 * Non-object elements are skipped, so list positions need not match array indices.
 */
private fun recs(value: Any?): List<JSONObject> =
    (value as? JSONArray)?.let { array ->
        (0 until array.length()).mapNotNull { array.opt(it) as? JSONObject }
    } ?: emptyList()

private fun strings(value: Any?): List<String> =
    (value as? JSONArray)?.let { array ->
        (0 until array.length()).mapNotNull { array.opt(it) as? String }
    } ?: emptyList()

/**
 * Output follows Rail.entries order, not wire order. Unknown ids are ignored and repeated ids
 * collapse to one.
 */
private fun rails(value: Any?): List<Rail> {
    val ids = strings(value)
    return Rail.entries.filter { ids.contains(it.wire) }
}
