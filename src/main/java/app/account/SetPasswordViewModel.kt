/*
 * Holds a password reset form as Compose state and submits it with the reset token. submit checks
 * the input locally first and shows a message when it is rejected. A valid, matching password goes
 * to account.api.confirmReset, which runs on account.context through TaskViewModel.launchTask.
 */
package app.account

import androidx.compose.runtime.mutableStateOf
import app.actions.AccountRepository as Account
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.PasswordRule
import tv.dorvonor.core.net.passwordProblem
import tv.dorvonor.tv.R

class SetPasswordViewModel(
    val account: Account,
    val token: String,
    val rule: PasswordRule,
    scope: CoroutineScope,
) : TaskViewModel(scope) {
    val password = mutableStateOf("")
    val confirmation = mutableStateOf("")
    val stage = mutableStateOf(FormStage.FORM)
    val loading = mutableStateOf(false)

    fun passwordText(): String = password.value

    // Validates the password and its confirmation, then starts the reset task.
    fun submit() {
        // While a task is in flight, a repeated submit does nothing.
        if (isBusy()) return
        loading.value = false
        // A non-null rule violation becomes a message built with the same rule, and no request is
        // sent.
        passwordProblem(password.value, rule)?.let {
            setMessage(ErrorMessages.passwordRuleMessage(it, rule)); return
        }
        if (confirmation.value != password.value) {
            setMessage(Msg(R.string.pkga_password_mismatch)); loading.value = false; return
        }
        // The validated text is captured, so the request sends exactly what was checked.
        val typed = password.value
        // PasswordResetCallback cases 0 and 1 go to launchTask after the request block.
        launchTask({ withContext(account.context) { account.api.confirmReset(token, typed) } },
            { PasswordResetCallback(this, 0)(it) }, { PasswordResetCallback(this, 1)(it) })
    }
}
