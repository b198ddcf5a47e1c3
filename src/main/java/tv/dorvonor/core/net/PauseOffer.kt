/*
 * Carries a pause offer: a day count, optional start and end.
 */
package tv.dorvonor.core.net

data class PauseOffer(
    val days: Int,
    val startsAt: Long?,
    val until: Long?,
)
