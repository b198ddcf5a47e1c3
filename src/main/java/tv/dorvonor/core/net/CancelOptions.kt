/*
 * Groups a reason list and required flag with nullable subscription, stay offer and pause.
 */
package tv.dorvonor.core.net

data class CancelOptions(
    val reasonRequired: Boolean,
    val reasons: List<CancelReason>,
    val subscription: CancelSubscription?,
    val trialNeverCharged: Boolean,
    val stayOffer: StayOffer?,
    val pause: PauseOffer?,
)
