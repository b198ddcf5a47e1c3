/*
 * Turns API failures, subscription and checkout statuses, and dates into TextParts messages, and
 * renders any TextParts tree to a string through Android Resources. The builders return unresolved
 * ResourceMessage, LiteralText or MarkedText values. resolveMessage walks these values later, at
 * render time. It resolves nested TextParts arguments recursively before handing them to getString
 * or getQuantityString, and plural messages receive their quantity as the first format argument.
 * The object also holds a fixed default set of cancellation reasons.
 */
package app.account

import android.content.res.Resources
import java.text.DateFormat
import java.util.Date
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.CancelOptions
import tv.dorvonor.core.net.CancelReason
import tv.dorvonor.tv.R

object ErrorMessages2 {
    /**
     * Resolve any [TextParts] to a display string using the app's [Resources]: [ResourceMessage]s and
     * composites are localized at render time.
     */
    fun resolveMessage(c: TextParts, resources: Resources): String = when (c) {
        is ResourceMessage -> resources.getString(c.resId, *c.args.map { if (it is TextParts) resolveMessage(it, resources) else it }.toTypedArray())
        is PluralText -> resources.getQuantityString(c.resId, c.quantity, *(listOf<Any>(c.quantity) + c.args.map { if (it is TextParts) resolveMessage(it, resources) else it }).toTypedArray())
        is LiteralText -> c.text
        is ComposedText -> c.parts.joinToString("") { resolveMessage(it as TextParts, resources) }
        is MarkedText -> "\u0001" + resolveMessage(c.inner, resources) + "\u0002"
        // EmptyText is matched as a single object and renders as an empty string.
        EmptyText -> ""
    }

    /** User-facing failure message keyed off the [ApiError] code, falling back on its HTTP status. */
    fun errorMessage(e: Throwable): ResourceMessage {
        // Only ApiError is inspected; any other Throwable gets the generic failure message.
        return when {
            // Known codes take priority over status. A rate-limited error with retryAfterSeconds 0
            // shows 1. An unknown code with status 503 gives the server message, and one with 404
            // gives the generic message.
            e is ApiError -> when (e.code) {
                "origin-not-allowed" -> ResourceMessage(R.string.e_gen_origin)
                "account-required" -> ResourceMessage(R.string.e_err_signed_out)
                "premium-required" -> ResourceMessage(R.string.e_gen_premium)
                "rate-limited" -> ResourceMessage(R.string.e_gen_wait, listOf(e.retryAfterSeconds.coerceAtLeast(1)))
                "timeout" -> ResourceMessage(R.string.e_gen_timeout)
                "network" -> ResourceMessage(R.string.e_gen_network)
                "bad-response", "invalid-response" -> ResourceMessage(R.string.e_gen_bad_answer)
                else -> if (e.status >= 500) ResourceMessage(R.string.e_gen_server) else ResourceMessage(R.string.e_gen_failed)
            }
            else -> ResourceMessage(R.string.e_gen_failed)
        }
    }

    /**
     * The code and the HTTP status are checked separately. An ApiError with code timeout and
     * status 401 counts as account-required here, even though errorMessage shows the timeout text
     * for it.
     */
    fun isAccountRequired(e: Throwable): Boolean =
        e is ApiError && (e.code == "account-required" || e.status == 401)

    /**
     * Any throwable that is not an ApiError yields an empty code.
     */
    fun errorCode(e: Throwable): String = (e as? ApiError)?.code ?: ""

    /**
     * The first element is the title and the second is the body; isReview selects the review
     * variants.
     */
    fun pendingMessages(isReview: Boolean): Pair<ResourceMessage, ResourceMessage> =
        if (isReview) Pair(
            ResourceMessage(R.string.e_pending_review_title),
            ResourceMessage(R.string.e_pending_review_body),
        ) else Pair(
            ResourceMessage(R.string.e_pending_title),
            ResourceMessage(R.string.e_pending_body),
        )

    /** Localized label for a subscription status; callers resolve it at render time via `resolveMessage`. */
    fun statusMessage(status: String): ResourceMessage = when (status) {
        "active" -> ResourceMessage(R.string.e_st_active)
        "canceled" -> ResourceMessage(R.string.e_st_canceled)
        "trialing" -> ResourceMessage(R.string.e_st_trialing)
        "past_due", "unpaid" -> ResourceMessage(R.string.e_st_past_due)
        "paused" -> ResourceMessage(R.string.e_st_paused)
        "expired" -> ResourceMessage(R.string.e_st_expired)
        "scheduled_cancel" -> ResourceMessage(R.string.e_st_scheduled_cancel)
        else -> ResourceMessage(R.string.e_st_other, listOf(status))
    }

    /** A medium-length, locale-aware date. */
    fun formatShortDate(epochMillis: Long): LiteralText =
        LiteralText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(epochMillis)))

    /** A long-form, locale-aware date, wrapped in [MarkedText]. */
    fun formatLongDate(epochMillis: Long): MarkedText =
        MarkedText(LiteralText(DateFormat.getDateInstance(DateFormat.LONG).format(Date(epochMillis))))

    /** The message for a paid subscription's checkout status, keyed by the status enum's position; resolved at render
     *  time via `resolveMessage`. */
    fun paidStatusMessage(subscription: SubscriptionInfo, isTrial: Boolean, payerName: String): ResourceMessage =
        when (subscription.status.ordinal) {
            // This branches on ordinal, so the mapping follows the declaration order of the status
            // enum. Reordering its constants changes which message each status gets.
            0 ->
                ResourceMessage(R.string.e_paid_waiting)
            // A trial ignores payerName. Otherwise an empty payerName is replaced by a fixed
            // fallback name before formatting.
            2 ->
                if (isTrial) ResourceMessage(R.string.e_paid_trial)
                else ResourceMessage(R.string.e_paid_in, listOf(payerName.ifEmpty { "Streambox" }))
            else -> ResourceMessage(R.string.e_paid_slow)
        }

    val defaultIndex = 0

    /**
     * Built positionally, so each boolean and null lines up with a CancelOptions constructor
     * parameter in order. Only the missing and other reasons set one of their two flags.
     */
    val defaultCancelOptions = CancelOptions(
        true,
        listOf(
            CancelReason("too-expensive", "Too expensive", false, false),
            CancelReason("not-watching", "Not watching right now", false, false),
            CancelReason("missing", "Missing something", true, false),
            CancelReason("other", "Other", false, true),
        ),
        null,
        false,
        null,
        null,
    )
}
