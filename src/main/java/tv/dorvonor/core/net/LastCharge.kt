package tv.dorvonor.core.net

/** The last charge on the payment method; [at] is null when the time is not given. */
data class LastCharge(
    val amountUsd: Double,
    val at: Long?,
)
