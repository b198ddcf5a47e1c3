/*
 * Starts the verification task on the view model unless it already reports done, passing a fetch
 * coroutine, the onVerified callback and a result handler.
 */
package app.entry

import app.account.AccountFetchCoroutine
import app.account.AccountResultHandler
import app.account.VerifyCodeViewModel

internal class EnsureStarted(private val receiver: VerifyCodeViewModel) : () -> Unit {
    override fun invoke() {
        if (!receiver.isDone()) {
            receiver.launchTask(AccountFetchCoroutine(receiver, null, 0), receiver.onVerified, AccountResultHandler(receiver, 0))
        }
    }
}
