/*
 * Billing idle state, optionally with an error text and billing cause.
 */
package app.account

data class Idle(
    val error: TextParts = EmptyText,
    val cause: BillFailure? = null
) : BillingState
