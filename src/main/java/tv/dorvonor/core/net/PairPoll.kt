/*
 * Pairing poll outcome: pending, confirmed with session, slow down, or expired.
 */
package tv.dorvonor.core.net

sealed interface PairPoll {
    data class Pending(val expiresIn: Int) : PairPoll
    data class Confirmed(val session: Session) : PairPoll
    data class SlowDown(val interval: Int) : PairPoll
    data object Expired : PairPoll
}
