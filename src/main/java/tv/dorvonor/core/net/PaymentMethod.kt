/*
 * Bundles saved-card state, optional card and last charge, status flags and provider name.
 */
package tv.dorvonor.core.net

data class PaymentMethod(
    val cardSaved: Boolean,
    val card: Card?,
    val lastCharge: LastCharge?,
    val neededForRenewals: Boolean,
    val canUpdate: Boolean,
    val paymentIssue: Boolean,
    val providerName: String,
)
