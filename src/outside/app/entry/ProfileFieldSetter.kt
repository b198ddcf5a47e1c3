package app.entry

import app.account.ProfilesViewModel

internal class ProfileFieldSetter(
    private val state: ProfilesViewModel,
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        // Every kind expects a String, and other values fail the cast.
        val text = value as String
        when (kind) {
            0 -> {
                state.formState.value = state.form.copy(profileName = text.take(40))
            }
            1 -> {
                // Only the first four digits are kept, so "1a2b345" becomes "1234".
                state.currentPin.value = text.filter { it.isDigit() }.take(4)
            }
            2 -> {
                state.pin.value = text.filter { it.isDigit() }.take(4)
            }
            else -> {
                state.repeatPin.value = text.filter { it.isDigit() }.take(4)
            }
        }
        return Unit
    }
}
