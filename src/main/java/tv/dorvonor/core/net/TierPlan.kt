/*
 * Describes one plan of a tier: its USD price, feature list and a current flag.
 */
package tv.dorvonor.core.net

data class TierPlan(
    val id: String,
    val tier: String,
    val tierName: String,
    val fullName: String,
    val amountUsd: Double,
    val current: Boolean,
    val features: List<String>,
)
