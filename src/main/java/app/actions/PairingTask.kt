package app.actions

/** Sends a code: kind 5 confirms the new device, 4 names it, any other confirms the e-mail. */
class PairingTask(val host: ActionHost, val code: String, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            5 -> host.dorvonor.account.confirmDevice(code)
            4 -> host.dorvonor.account.finishDevice(code)
            else -> host.api.confirmEmail(code)
        }
    }
}
