package app.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import menu.ActionCoroutine
import app.browse.MultiLambda
import tv.dorvonor.core.net.Account
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.R
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.validEmail

class SignInViewModel(
    val account: Account,
    scope: CoroutineScope,
) : TaskViewModel(scope) {
    val email: MutableState<String> = mutableStateOf("")
    val error: MutableState<Msg?> = mutableStateOf(null)

    fun submit() {
        // A repeat submit while a task is running is ignored.
        if (isBusy()) {
            return
        }
        // Validation sees the untrimmed text, but the trimmed text is what gets sent.
        if (!validEmail(email.value)) {
            setMessage(Msg(R.string.dorvonor_signin_email))
            return
        }
        val str = email.value.trim()

        launchTask(ActionCoroutine(this, str, null, 2), MultiLambda(17, this, str), SignInErrorHandler(this, 0))
    }
}
