/*
 * When run as a suspend function of a CoroutineScope, reports the stored error to the
 * VerifyCodeViewModel's onVerifyFailed, and both mode branches make that same call.
 */
package app.account

import kotlinx.coroutines.CoroutineScope

class RetryCoroutine(
    private val viewModel: VerifyCodeViewModel,
    private val error: Throwable,
    private val mode: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                viewModel.onVerifyFailed(error)
            }
            else -> {
                viewModel.onVerifyFailed(error)
            }
        }
    }
}
