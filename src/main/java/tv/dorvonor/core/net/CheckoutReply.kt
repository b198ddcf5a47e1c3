package tv.dorvonor.core.net

/** The reply to a checkout request. */
data class CheckoutReply(
    val orderId: String,
    val url: String,
    val provider: String,
    val rail: String,
    val trial: Boolean,
)
