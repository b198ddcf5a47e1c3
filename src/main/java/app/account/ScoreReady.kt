/*
 * Wraps a loaded RtScore as the ready ScoreState, printed under the Ready label.
 */
package app.account

import tv.dorvonor.core.net.RtScore

data class ScoreReady(val score: RtScore) : ScoreState {
    override fun toString(): String = "Ready(score=$score)"
}
