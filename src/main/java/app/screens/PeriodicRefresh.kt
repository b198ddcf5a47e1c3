package app.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.account.LoadSocialDataJob
import app.account.SocialViewModel

/** Coroutine body for [SocialViewModel]: kind 0 reloads the social data every 12 s, other kinds load friends once. */
class PeriodicRefresh(
    private val vm: SocialViewModel,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The loop never exits on its own. It stops only when the coroutine is cancelled, which makes
     * delay throw. The first reload comes 12 s after start, not at once.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                delay(12_000L)
                while (true) {
                    vm.scope.launch { LoadSocialDataJob(2, vm).run() }
                    delay(12_000L)
                }
            }
            else -> vm.loadFriends()
        }
    }
}
