package tv.dorvonor.core.net

/**
 * A preview of a plan change: the charge now, the current and next plan
 * amounts, and the following billing details.
 */
data class ChangePreview(
    val previewId: String,
    val kind: String,
    val current: PlanAmount?,
    val next: PlanAmount?,
    val chargeNowUsd: Double,
    val estimated: Boolean,
    val daysLeft: Int,
    val nextBillingAt: Long?,
    val thenAmountUsd: Double?,
    val trial: Boolean,
    val card: Card?,
)
