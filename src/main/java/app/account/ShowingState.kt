/*
 * The pairing state while a code is on show: the code, the address to visit, the complete address,
 * and the expiry time.
 */
package app.account

data class ShowingState(
    val code: String,
    val uri: String,
    val completeUri: String,
    val expiresAt: Long,
) : PairingState
