/*
 * Maps sign-up input and registration failures onto SignUpViewModel's Compose state. The view
 * model builds a handler with a fixed case index and invokes it once with the value. The index
 * decides both the argument type it expects and the state it writes. A failure ends as a message
 * passed to setMessage, plus an errorKind the view uses to pick a field.
 */
package app.account

import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Msg
import tv.dorvonor.tv.R

// Sign-up form callback: case 0 handles a failed registration, the other cases
// store field input (text or the terms checkbox) in the view model.
internal class SignUpErrorHandler(
    private val viewModel: SignUpViewModel,
    private val caseIndex: Int,
) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (caseIndex) {
            // Each branch casts arg without a check, so the wrong type for the index throws
            // ClassCastException.
            0 -> handleSignUpError(arg as Throwable)
            // Keeps at most 254 characters, so a 300-character paste stores only its first 254.
            1 -> viewModel.handle.value = (arg as String).take(254)
            2 -> viewModel.displayName.value = (arg as String).take(256)
            3 -> viewModel.email.value = arg as String
            4 -> viewModel.confirmation.value = arg as String
            else -> viewModel.acceptedTerms.value = arg as Boolean
        }
    }

    private fun handleSignUpError(error: Throwable) {
        val rule = viewModel.rule
        // Map the thrown error to a display message.
        val msg = if (error !is ApiError) ErrorMessages.toErrorMessage(error) else when (error.code) {
            "invalid-input" -> Msg(R.string.pkga_signup_input)
            "registration-unavailable" -> if (error.status == 403) Msg(R.string.pkga_invite_wrong)
                                         else Msg(R.string.pkga_email_unavailable)
            "handle-held" -> Msg(R.string.pkga_handle_held)
            "handle-reserved" -> Msg(R.string.pkga_handle_reserved)
            "handle-bad-format" -> Msg(R.string.pkga_handle_format)
            "handle-taken" -> Msg(R.string.pkga_handle_taken)
            "password-too-short", "password-too-long" ->
                ErrorMessages.passwordRuleMessage(error.code, rule)
            "device-name-invalid" -> Msg(tv.dorvonor.core.R.string.dorvonor_device_name_bad)
            else -> ErrorMessages.toErrorMessage(error)
        }
        viewModel.setMessage(msg)
        // Classify the error kind so the view can focus the matching field.
        val code = if (error is ApiError) error.code else null
        // Prefix checks come first, so any handle- or password- code wins.
        // registration-unavailable counts as INVITE only on invite-only forms. Non-API errors have
        // a null code and fall to EMAIL.
        viewModel.errorKind.value = when {
            (code ?: "").startsWith("handle-") -> SignUpErrorKind.HANDLE
            (code ?: "").startsWith("password-") -> SignUpErrorKind.PASSWORD
            (code ?: "") == "registration-unavailable" && viewModel.inviteOnly ->
                SignUpErrorKind.INVITE
            else -> SignUpErrorKind.EMAIL
        }
    }
}
