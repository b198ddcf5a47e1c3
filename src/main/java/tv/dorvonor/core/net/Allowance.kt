package tv.dorvonor.core.net

/**
 * How much of a metered allowance is left.
 */
data class Allowance(
    val remaining: Int,
    val used: Int,
    val exempt: Boolean,
    val retryAt: Long?,
)
