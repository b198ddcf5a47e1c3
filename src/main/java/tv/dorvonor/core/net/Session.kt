package tv.dorvonor.core.net

/**
 * A device's standing with its account.
 *
 *  • [None] — no account yet; carries the registration and the password rule.
 *  • [Admitted] — this device belongs to the account.
 *  • [Verifying] — the account exists and a verification is pending.
 *  • [AddingDevice] — a known account adding a new device.
 */
sealed class Session {

    /**
     * Unlike the other states, None holds no Account.
     */
    data class None(val registration: String, val passwordRule: PasswordRule) : Session()

    /**
     * profileLocked and profilePinEnabled are nullable, so null is a third state beside true and
     * false.
     */
    data class Admitted(
        val account: Account,
        val deviceId: String,
        val passwordRule: PasswordRule,
        val profileLocked: Boolean?,
        val profilePinEnabled: Boolean?,
    ) : Session()

    data class Verifying(val account: Account, val verification: Verification) : Session()

    data class AddingDevice(val account: Account, val newDevice: NewDevice) : Session()
}
