/*
 * Value holder: months, a tier and its name, and a nullable premiumUntil, compared by value.
 */
package tv.dorvonor.core.net

data class Redeemed(
    val months: Int,
    val premiumUntil: Long?,
    val tier: String,
    val tierName: String,
)
