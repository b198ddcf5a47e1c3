package app.account

import androidx.compose.runtime.mutableStateOf
import app.actions.AccountRepository
import app.actions.ProfileTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import tv.dorvonor.core.R
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.PasswordRule
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.net.signInError
import tv.dorvonor.core.net.validEmail

/** The fields of the sign-in form, in focus order. */
enum class SignInField { EMAIL, PASSWORD }

/** The sign-in form of app.entry's showSignIn: e-mail and password, then [onSignedIn] with the session. */
class SignInViewModel(
    val account: AccountRepository,
    val rule: PasswordRule,
    val inviteOnly: Boolean,
    scope: CoroutineScope,
    private val onSignedIn: (Session) -> Unit,
) : TaskViewModel(scope) {
    val email = mutableStateOf("")
    val password = mutableStateOf("")
    /** The field a failure points at. */
    val focusedField = mutableStateOf(SignInField.EMAIL)

    fun submit() {
        if (isBusy()) return
        if (!validEmail(email.value)) {
            focusedField.value = SignInField.EMAIL
            setMessage(Msg(R.string.dorvonor_signin_email))
            return
        }
        val typed = email.value.trim() to password.value
        launchTask(
            { withContext(account.context) { ProfileTask(account, typed.first, typed.second, 3)() as Session } },
            { onSignedIn(it) },
            { focusedField.value = SignInField.PASSWORD; setMessage(signInError(it)) },
        )
    }
}
