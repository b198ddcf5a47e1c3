/*
 * A suspend callable whose work depends on mode and target. Mode 0 returns the session of the
 * VerifyCodeViewModel's account, fetched on the account dispatcher. Mode 1 returns the
 * verification fetch as a Result. Other modes take target as a w0_2 and read a text and range pair
 * from w0_2.a. When an owner j exists and the text is non-empty, they send it through o_2 in
 * owner.a's context, then set B to true.
 */
package app.account

import app.util.runOn
import app.tasks.o_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import classifier.g_2
import t0.w0_2
import tv.dorvonor.core.net.SIGNED_OUT
import v2.l0_2

class AccountFetchCoroutine(
    private val target: Any?,
    private val mode: Int,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return when (mode) {
            0 -> {
                val viewModel = target as VerifyCodeViewModel
                // Any failure falls back to the signed-out session.
                runCatching {
                    val account = viewModel.account
                    runOn(account.dispatcher) { account.fetchSession() }
                }.getOrDefault(SIGNED_OUT)
            }
            1 -> {
                val viewModel = target as VerifyCodeViewModel
                // Unlike mode 0, the Result itself is returned, so callers see a failure instead
                // of a default.
                runCatching {
                    val account = viewModel.account
                    runOn(account.dispatcher) { account.fetchVerification() }
                }
            }
            else -> {
                val state = target as w0_2
                state.s()
                val selection = w0_2.a(state)
                if (selection != null) {
                    val text = selection.first as String
                    val range = (selection.second as l0_2).a
                    val owner = state.j
                    if (owner != null) {
                        // Nothing is sent for empty text or a collapsed range.
                        if (text.length != 0 && !l0_2.c(range)) {
                            val request = g_2(range, null, text, owner)
                            @Suppress("UNCHECKED_CAST")
                            withContext(owner.a, o_2(owner, request, null) as suspend CoroutineScope.() -> Any?)
                        }
                    }
                }
                // This is reached also when there is no selection or owner, or the text is empty.
                state.B = true
                Unit
            }
        }
    }
}
