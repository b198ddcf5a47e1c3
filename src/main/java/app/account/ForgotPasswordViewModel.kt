/*
 * Drives a password-reset form. Submit checks the typed address and then runs the reset request
 * through launchTask. On success the trimmed address is recorded in sentTo. On failure,
 * SignInErrorHandler mode 0 turns the error into a message.
 */
package app.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.actions.AccountRepository as Account
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.R
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.validEmail

class ForgotPasswordViewModel(
    val account: Account,
    scope: CoroutineScope,
) : TaskViewModel(scope) {
    val email: MutableState<String> = mutableStateOf("")
    val error: MutableState<Msg?> = mutableStateOf(null)
    /** The address the reset link went to, once sent. */
    val sentTo: MutableState<String?> = mutableStateOf(null)

    fun submit() {
        if (isBusy()) {
            return
        }
        // The check reads the address as typed, while the request and sentTo get the trimmed copy.
        if (!validEmail(email.value)) {
            setMessage(Msg(R.string.dorvonor_signin_email))
            return
        }
        val str = email.value.trim()

        launchTask({ withContext(account.context) { account.api.requestReset(str) } }, { sentTo.value = str }, { SignInErrorHandler(this, 0)(it) })
    }
}
