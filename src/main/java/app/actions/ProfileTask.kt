package app.actions

/** Profile and sign-in requests: mode 1 clears a PIN, 2 renames a profile, any other signs in. */
class ProfileTask(val host: ActionHost, val first: Any, val second: String, val mode: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (mode) {
            1 -> host.api.clearPin(first as String, second)
            2 -> host.api.renameProfile(first as tv.dorvonor.core.net.Profile, second)
            else -> host.dorvonor.account.signIn(first as String, second)
        }
    }
}
