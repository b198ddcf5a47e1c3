/*
 * Holds the sign-up form fields as Compose state and relays edits and submission. Most setters go
 * through SignUpErrorHandler cases, where the length caps are applied. typeHandle adds a debounced
 * availability check whose answer lands in handleCheck.
 */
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
import tv.dorvonor.core.net.PasswordRule
import tv.dorvonor.core.net.normaliseHandle

// Sign-up form state.
class SignUpViewModel(
    val account: Account,
    val rule: PasswordRule,
    val inviteOnly: Boolean,
    scope: CoroutineScope,
    val navigator: SignInCallbacks?,
) : TaskViewModel(scope) {
    val handle = mutableStateOf("")
    val password = mutableStateOf("")
    val email = mutableStateOf("")
    val confirmation = mutableStateOf("")
    val displayName = mutableStateOf("")
    val acceptedTerms = mutableStateOf(false)
    /**
     * Set by SignUpErrorHandler after a failed registration and null until then.
     */
    val errorKind = mutableStateOf<SignUpErrorKind?>(null)
    /**
     * Pending handle check started by typeHandle, cancelled and replaced on each keystroke.
     */
    var job2: Job? = null
    val selection = mutableStateOf<Any?>(null)

    fun emailText(): String = email.value

    val invite = mutableStateOf("")
    /** The last handle checked (normalised) with the server's answer. */
    val handleCheck = mutableStateOf<Pair<String, HandleCheck>?>(null)
    val showInvite: Boolean get() = inviteOnly

    fun password(): String = password.value
    /** Checks the form and registers (ActionDispatcher's sign-up kind). */
    fun submit() = app.screens.ActionDispatcher(this, 26)()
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
        // Case 1 stores the text, capped at 254 characters, before it is normalised.
        SignUpErrorHandler(this, 1)(text)
        // Cancelling first means that typing abc quickly sends only one check, for the final text,
        // 300 ms after the last key.
        job2?.cancel()
        // A handle that does not normalise gets no check, and the earlier check is already
        // cancelled.
        val handle = normaliseHandle(handle.value) ?: return
        job2 = scope.launch {
            delay(300)
            // A failure becomes null and leaves the previous handleCheck in place; otherwise the
            // normalised handle is stored beside the answer.
            val check = runCatching { withContext(account.context) { account.api.checkHandle(handle) } }.getOrNull()
            if (check != null) handleCheck.value = handle to check
        }
    }
}
