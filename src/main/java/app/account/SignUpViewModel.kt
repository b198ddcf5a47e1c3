package app.account

import androidx.compose.runtime.mutableStateOf
import app.actions.AccountRepository as Account
import app.player.SignInCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.HandleCheck
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.PasswordRule
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.net.normaliseHandle
import tv.dorvonor.core.net.passwordProblem
import tv.dorvonor.core.net.validEmail
import tv.dorvonor.tv.R

// Sign-up form state.
class SignUpViewModel(
    val account: Account,
    val rule: PasswordRule,
    val inviteOnly: Boolean,
    scope: CoroutineScope,
    val navigator: SignInCallbacks?,
) : TaskViewModel(scope) {
    /**
     * Written by SignUpErrorHandler cases 1 to 4 and its default case.
     */
    val handle = mutableStateOf("")
    val password = mutableStateOf("")
    val email = mutableStateOf("")
    val confirmation = mutableStateOf("")
    val displayName = mutableStateOf("")
    val acceptedTerms = mutableStateOf(false)
    /**
     * Stays null until a failed sign-up is classified.
     */
    val errorKind = mutableStateOf<SignUpErrorKind?>(null)
    var job2: Job? = null
    val selection = mutableStateOf<Any?>(null)

    fun emailText(): String = email.value

    val invite = mutableStateOf("")
    /** The last handle checked (normalised) with the server's answer. */
    val handleCheck = mutableStateOf<Pair<String, HandleCheck>?>(null)
    val showInvite: Boolean get() = inviteOnly

    fun password(): String = password.value
    fun setEmail(text: String) = SignUpErrorHandler(this, 3)(text)
    fun setConfirm(text: String) = SignUpErrorHandler(this, 4)(text)
    fun setMarketing(on: Boolean) = SignUpErrorHandler(this, 5)(on)
    fun setPassword(text: String) {
        password.value = text
    }
    fun setInvite(text: String) {
        invite.value = text
    }

    /** Stores the typed handle and, after a pause in typing, asks the server whether it is free. */
    fun typeHandle(text: String) {
        SignUpErrorHandler(this, 1)(text)
        job2?.cancel()
        val handle = normaliseHandle(handle.value) ?: return
        job2 = scope.launch {
            delay(300)
            val check = runCatching { withContext(account.context) { account.api.checkHandle(handle) } }.getOrNull()
            if (check != null) handleCheck.value = handle to check
        }
    }

    /**
     * Checks the fields in order (email, handle, password, repeat, invite), marking the first
     * failure; otherwise registers with the normalised handle and hands the session on.
     */
    fun submit() {
        if (isBusy()) return
        setMessage(null)
        errorKind.value = null
        val handle = normaliseHandle(handle.value)
        val problem = passwordProblem(password(), rule)
        val (msg, kind) = when {
            !validEmail(email.value) -> Msg(R.string.pkga_signup_email) to SignUpErrorKind.EMAIL
            handle == null -> Msg(R.string.pkga_handle_format) to SignUpErrorKind.HANDLE
            problem != null -> ErrorMessages.passwordRuleMessage(problem, rule) to SignUpErrorKind.PASSWORD
            confirmation.value != password() -> Msg(R.string.pkga_password_mismatch) to SignUpErrorKind.REPEAT
            inviteOnly && invite.value.isBlank() -> Msg(R.string.pkga_invite_needed) to SignUpErrorKind.INVITE
            else -> null to null
        }
        if (msg != null) {
            setMessage(msg)
            errorKind.value = kind
            return
        }
        val typed = listOf(email.value, password(), handle!!, invite.value)
        val marketing = acceptedTerms.value
        launchTask(
            { withContext(account.context) { account.api.register(typed[0], typed[1], typed[2], typed[3], marketing) } },
            { s: Session -> navigator?.invoke(s) },
            { SignUpErrorHandler(this, 0)(it) },
        )
    }
}
