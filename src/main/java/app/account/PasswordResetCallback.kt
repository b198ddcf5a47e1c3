/*
 * A single function object whose kind picks its job. Kind 0 handles a completed password reset: it
 * marks the form DONE and clears both fields. Kind 1 handles a failure: it maps the error to a
 * message, switches to EXPIRED on "reset-invalid", and clears the fields. Kind 2 sets the
 * password, and any other kind sets the confirmation. The argument is cast to the type each kind
 * expects, and Unit is always returned.
 */
package app.account

import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Msg
import tv.dorvonor.tv.R

class PasswordResetCallback(
    private val owner: SetPasswordViewModel,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val value = p1 as Unit
                owner.stage.value = FormStage.DONE
                owner.password.value = ""
                owner.confirmation.value = ""
            }

            1 -> {
                val value = p1 as Throwable
                val rule = owner.rule
                owner.setMessage(
                    when {
                        value !is ApiError -> ErrorMessages.toErrorMessage(value)
                        value.code == "reset-invalid" -> Msg(R.string.pkga_reset_expired)
                        // An invalid password is described from the error body's "problem" entry
                        // together with the owner's rule.
                        value.code == "invalid-password" -> ErrorMessages.passwordRuleMessage(value.body?.opt("problem"), rule)
                        else -> ErrorMessages.toErrorMessage(value)
                    },
                )
                if (value is ApiError && value.code == "reset-invalid") {
                    owner.stage.value = FormStage.EXPIRED
                }
                // Both fields are emptied on every failure, so the user types them again.
                owner.password.value = ""
                owner.confirmation.value = ""
            }

            2 -> {
                val value = p1 as String
                owner.password.value = value
            }

            else -> {
                val value = p1 as String
                owner.confirmation.value = value
            }
        }
        return Unit
    }
}
