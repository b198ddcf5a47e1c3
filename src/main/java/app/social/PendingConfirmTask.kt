package app.social

import app.account.SocialViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Clears the removal that waits for its second press after a while, unless another press took its place. */
class PendingConfirmTask(
    private val vm: SocialViewModel,
    private val key: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(4_000L)
        if (vm.confirmKey.value == key) vm.confirmKey.value = null
    }
}
