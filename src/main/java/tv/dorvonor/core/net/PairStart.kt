/*
 * Describes a started pairing: codes, verification links, expiry and interval.
 */
package tv.dorvonor.core.net

data class PairStart(
    val pairingId: String,
    val userCode: String,
    val verificationUri: String,
    val verificationUriComplete: String,
    val expiresIn: Int,
    val interval: Int,
)
