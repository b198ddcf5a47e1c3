/*
 * Routes a text edit to one profile field chosen by kind. Kind 0 updates the draft name cut to 40
 * characters. Kinds 1 and 2 set the current and new PIN, and any other kind sets the repeated PIN.
 */
package app.entry

import app.account.ProfilesViewModel

internal class ProfileFieldSetter(
    private val state: ProfilesViewModel,
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        val text = value as String
        when (kind) {
            0 -> {
                state.updateDraft(state.data.copy(name = text.take(40)))
            }
            1 -> {
                // Keeps only digits, at most four, so "12a345" becomes "1234".
                state.currentPin = text.filter { it.isDigit() }.take(4)
            }
            2 -> {
                state.pin = text.filter { it.isDigit() }.take(4)
            }
            else -> {
                state.repeatPin = text.filter { it.isDigit() }.take(4)
            }
        }
        return Unit
    }
}
