/*
 * A FormEvent holding a new pin and an optional current pin.
 */
package app.account

data class SetPin(val pin: String, val currentPin: String?): FormEvent {
    override fun toString(): String = "Set(pin=$pin, currentPin=$currentPin)"
}
