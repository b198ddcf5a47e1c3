/*
 * Data for a failed gift redeem: the text to show and the billing failure, if there was one.
 */
package app.account

data class Failed(
    val text: TextParts,
    val cause: BillFailure?
) : RedeemState
