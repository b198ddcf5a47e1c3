package app.browse

import app.actions.AccountTask
import app.player.AccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** Kind 8, the block AccountViewModel.refresh launches: ends the profile unlocks on the server (AccountTask 1). */
class LoadActionContinuation(private val owner: AccountViewModel, kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(owner.account.context) { AccountTask(owner.account, 1)() }
    }
}
