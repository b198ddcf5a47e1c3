/*
 * Holds a new-device step with its existing devices and verification.
 */
package tv.dorvonor.core.net

data class NewDevice(
    val step: String,
    val suggestedName: String,
    val limit: Int?,
    val devices: List<Device>,
    val verification: Verification,
    val allowance: Allowance?,
)
