package tv.dorvonor.core.net

/** One offer tile: $[offerUsd] instead of $[amountUsd], same [tier]. */
data class StayTile(
    val tier: String,
    val name: String,
    val planId: String,
    val amountUsd: Double,
    val offerUsd: Double,
    val features: List<String>,
)
