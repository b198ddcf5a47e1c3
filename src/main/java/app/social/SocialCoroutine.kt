package app.social

import app.account.SocialViewModel
import app.account.Words
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.Me
import tv.dorvonor.tv.R

/** Kind 15: flips private mode from what [me] shows; the answer replaces the profile, a failure says so. "privacy" leaves the pending requests at the end. */
class SocialCoroutine(
    private val vm: SocialViewModel,
    private val me: Me,
    completion: Continuation<Unit>?,
    kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val api = vm.api
        try {
            runCatching { withContext(api.dispatcher) { api.social.setPrivate(!me.privateMode) } }
                .onSuccess { vm.profile.value = it }
                .onFailure {
                    if (it is CancellationException) throw it
                    vm.setMessage(Words(R.string.dorvonor_entry_me_failed))
                }
        } finally {
            vm.pendingRequests.value = vm.pendingRequests.value - "privacy"
        }
    }
}
