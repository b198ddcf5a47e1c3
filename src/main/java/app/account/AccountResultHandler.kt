/*
 * Turns callbacks from the verify-code screen into updates on a VerifyCodeViewModel. The step
 * given at construction decides how the single argument is read. Results of checking or resending
 * a code either update the view model's state and onVerified callback, or start a RetryCoroutine
 * in the view model's scope. Any other step treats the argument as typed code text.
 */
package app.account

import kotlinx.coroutines.launch
import tv.dorvonor.core.R
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.SIGNED_OUT
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.net.Verification

class AccountResultHandler(
    private val owner: VerifyCodeViewModel,
    private val step: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        val o = p1
        when (step) {

            0 -> { owner.onVerified.invoke(SIGNED_OUT)
                }

            1 -> { val result = o as Result<*>
                val j = owner
                val f = j.onVerified
                val e = result.exceptionOrNull()
                if (e == null) {
                    f.invoke(result.getOrNull() as Session)
                } else {
                    // On a failed check, the entered code is cleared before the retry coroutine in
                    // mode 0 receives the error.
                    j.code.value = ""
                    j.scope.launch(block = RetryCoroutine(j, e, 0))
                }
                }

            2 -> { val result = o as Result<*>
                val e = result.exceptionOrNull()
                if (e == null) {
                    val i = result.getOrNull() as Verification
                    owner.verification.value = i
                    // A resend that succeeds stores the new Verification and shows the "code
                    // resent" text through the codeError slot.
                    owner.codeError.value = Msg(R.string.dorvonor_code_resent)
                } else {
                    owner.scope.launch(block = RetryCoroutine(owner, e, 1))
                }
                }

            else -> {
                    // Keeps only the digits, at most 12 of them, so "12-34 ab5" becomes "12345".
                    owner.code.value = (o as String).filter(Character::isDigit).take(12)
                }

        }
    }
}
