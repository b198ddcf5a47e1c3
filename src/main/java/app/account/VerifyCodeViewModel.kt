/*
 * Drives the e-mail code verification step of sign-in. It starts from a pending Session.Verifying
 * and holds the typed code, the current Verification and errors as Compose state. submit, resend
 * and other each run through launchTask. Failures are turned into messages by onVerifyFailed, and
 * onVerified receives the final session: the verified one, a fetched one or SIGNED_OUT.
 */
package app.account

import androidx.compose.runtime.mutableStateOf
import app.actions.AccountRepository as AccountRepo
import app.actions.AccountTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import tv.dorvonor.core.R
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.SIGNED_OUT
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.net.Verification
import tv.dorvonor.core.net.parseVerificationOf

class VerifyCodeViewModel(
    private val account: AccountRepo,
    pending: Session.Verifying,
    scope: CoroutineScope,
    internal val onVerified: (Session) -> Unit
) : TaskViewModel(scope) {

    val code = mutableStateOf("")
    val verification = mutableStateOf<Verification>(pending.verification)
    val codeError = mutableStateOf<Msg?>(null)
    /** The typed code (AccountResultHandler 3). */
    fun setCode(text: String) = AccountResultHandler(this, 3)(text)

    /** Asks for a new code (AccountTask 0); AccountResultHandler 2 shows its verification and the notice. */
    fun resend() {
        codeError.value = null
        // runCatching turns any failure, including a failed cast, into a Result.
        // AccountResultHandler 2 then receives both outcomes, and onError sees only errors that
        // escape it.
        launchTask(
            block = { runCatching { withContext(account.dispatcher) { AccountTask(account, 0)() as Verification } } },
            done = { AccountResultHandler(this, 2)(it) },
            onError = { onVerifyFailed(it) }
        )
    }

    /** Starts again with another e-mail: signs out (AccountTask 3), then AccountResultHandler 0 routes to the sign-in. */
    fun other() {
        launchTask(
            block = { withContext(account.dispatcher) { AccountTask(account, 3)() } },
            done = { AccountResultHandler(this, 0)(it) },
            onError = { setMessage(ErrorMessages.toErrorMessage(it)) }
        )
    }

    fun submit() {
        // Ignored while any task from this model is running.
        if (isBusy) return
        codeError.value = null
        // Only ASCII digits count towards the code.
        val digits = code.value.filter { it in '0'..'9' }
        if (digits.length != 6) {
            setMessage(Msg(R.string.dorvonor_code_format))
            return
        }
        launchTask(
            block = { account.verify(digits) },
            done = { onVerified(it) },
            onError = { RetryCoroutine(this, it, 0).invoke(scope) }
        )
    }

    /**
     * The checks run in order. "Account required" ends with SIGNED_OUT. "already-verified" then
     * tries to fetch the current session. Only if that fetch fails does it fall through to
     * updating the verification and the message.
     */
    suspend fun onVerifyFailed(err: Throwable) {
        if (ErrorMessages.isAccountRequired(err)) {
            onVerified(SIGNED_OUT)
            return
        }
        if (err is ApiError && err.code == "already-verified") {
            runCatching {
                withContext(account.dispatcher) { account.fetchSession() }
            }.onSuccess {
                onVerified(it)
                // onSuccess is inline, so this return leaves onVerifyFailed itself and skips the
                // message below.
                return
            }
        }
        // A verification object in the error body replaces the shown one when it parses; a parse
        // failure is ignored.
        val raw = (err as? ApiError)?.body?.opt("verification")
        if (raw != null) {
            runCatching { parseVerificationOf(raw) }
                .onSuccess { verification.value = it }
        }
        val msg = if (err !is ApiError) {
            ErrorMessages.toErrorMessage(err)
        } else {
            when (err.code) {
                "not-required", "already-verified" -> Msg(tv.dorvonor.tv.R.string.pkga_already_verified)
                "code-invalid" -> {
                    // Example: attemptsLeft 2 gives the plural text for 2. A missing or
                    // non-numeric value gives the plain "wrong code" text.
                    val left = (err.body?.opt("attemptsLeft") as? Number)?.toInt()
                    if (left != null) Msg(R.plurals.dorvonor_code_wrong_left, left, true)
                    else Msg(R.string.dorvonor_code_wrong)
                }
                "code-expired" -> Msg(R.string.dorvonor_code_expired)
                "verification-unavailable" -> Msg(tv.dorvonor.tv.R.string.pkga_mail_off)
                "code-locked" -> Msg(R.string.dorvonor_code_new)
                "invalid-input" -> Msg(R.string.dorvonor_code_format)
                else -> ErrorMessages.toErrorMessage(err)
            }
        }
        setMessage(msg)
    }
}
