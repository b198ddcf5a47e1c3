package app.actions

/**
 * Any mode above 7 resends the device code; modes 2 and 6 go through host.api, the rest through
 * dorvonor.
 */
class AccountTask(val host: ActionHost, val mode: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (mode) {
            0 -> host.api.resendEmailCode()
            1 -> {
                host.dorvonor.account.endUnlocks()
                // Returns Unit so this mode yields a value like the others.
                Unit
            }
            2 -> host.api.pairStart()
            3 -> {
                host.dorvonor.rooms.signOut()
                host.dorvonor.account.signOut()
            }
            4 -> host.dorvonor.account.session()
            5 -> host.dorvonor.account.profiles()
            6 -> host.api.avatars(app.AvatarSource.DEFAULT)
            7 -> host.dorvonor.account.cancelDevice()
            else -> host.dorvonor.account.resendDeviceCode()
        }
    }
}
