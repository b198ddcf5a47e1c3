/*
 * Status, nullable plan, tier and renewal value, plus a trial flag.
 */
package tv.dorvonor.core.net

data class CancelSubscription(
    val status: String,
    val planId: String?,
    val tierName: String?,
    val renewsAt: Long?,
    val trial: Boolean,
)
