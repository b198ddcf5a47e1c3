package app.actions

/** Sets the PIN of profile [profileId] (mode 0). */
class PinTask(val host: ActionHost, val profileId: String, val pin: String, val currentPin: String?, val mode: Int) : () -> Any? {
    override fun invoke(): Any? = host.api.setPin(profileId, pin, currentPin)
}
