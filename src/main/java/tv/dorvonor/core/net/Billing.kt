package tv.dorvonor.core.net

data class Billing(
    val subscription: Subscription?,
    val premiumUntil: Long?,
    val planName: String?,
    val tier: Tier?,
    val paymentIssue: Boolean,
    val paymentGraceUntil: Long?,
    val message: String?,
    val trialCancelled: Boolean,
) {
    /**
     * premiumUntil equal to now already counts as expired.
     */
    fun premium(now: Long): Boolean = premiumUntil != null && premiumUntil > now

    /** Whether there is an active subscription, trials included. */
    val subscribed: Boolean
        get() {
            val s = subscription ?: return false
            // The active flag alone is not enough. The status must also be active or trialing.
            return s.active && (s.status == "active" || s.status == "trialing")
        }

    /** Covered by premium time or by a subscription; either is enough on its own. */
    fun covered(now: Long): Boolean = premium(now) || subscribed
}
