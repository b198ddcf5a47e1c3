/*
 * Pairs an unlocked flag with a retry delay given in seconds.
 */
package tv.dorvonor.core.net

data class PinResult(val unlocked: Boolean, val retryAfterSeconds: Int)
