/*
 * A BillingState carrying a plan id and a rail, with a short toString.
 */
package app.account

import tv.dorvonor.core.net.Rail

data class OpeningRequest(val planId: String, val rail: Rail) : BillingState {
    override fun toString(): String = "Opening(planId=$planId, rail=$rail)"
}
