package app.account

import androidx.compose.runtime.mutableStateOf
import app.actions.Account
import app.player.SignInCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import tv.dorvonor.core.net.PasswordRule

// Sign-up form state.
internal class SignUpViewModel(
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
}
