package tv.dorvonor.core.net

// Plan ladder: an optional headline plan, pay-once plans and tier subscriptions.
data class Ladder(
    val headline: LadderPlan?,
    val payOnce: List<LadderPlan>,
    val trialEligible: Boolean,
    val dormant: Boolean,
    val defaultPlanId: String,
    val subscriptions: List<TierPlan>,
    val currentTier: String?,
) {
    // Cheapest one-month plan amount, or null when there is none.
    val fromUsd: Double?
        get() =
            plans
                .filter { it.months == 1 }
                .minOfOrNull { it.amountUsd }

    // The headline plan, if any, followed by the pay-once plans.
    val plans: List<LadderPlan> get() = listOfNotNull(headline) + payOnce
}
