/*
 * A ForgotPasswordViewModel callback whose job depends on mode. Mode 0 maps a reset failure to a
 * message and shows it through setMessage. Any other mode takes a string and stores it as the
 * email, cut to 254 characters.
 */
package app.account

import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.R
import tv.dorvonor.tv.R as TvR

class SignInErrorHandler(
    private val viewModel: ForgotPasswordViewModel,
    private val mode: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val err = value as Throwable
                val msg: Msg
                // Only the ApiError codes reset-unavailable and invalid-input get their own text,
                // and every other error falls back to ErrorMessages.
                if (err !is ApiError) {
                    msg = ErrorMessages.toErrorMessage(err)
                } else {
                    when (err.code) {
                        "reset-unavailable" -> {
                            msg = Msg(TvR.string.pkga_reset_off)
                        }
                        "invalid-input" -> {
                            msg = Msg(R.string.dorvonor_signin_email)
                        }
                        else -> {
                            msg = ErrorMessages.toErrorMessage(err)
                        }
                    }
                }
                viewModel.setMessage(msg)
            }
            else -> {
                val text = value as String
                viewModel.email.value = text.take(254)
            }
        }
    }
}
