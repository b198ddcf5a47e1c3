package app.social

import app.account.SocialViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Kind 2: loads the friends again, the retry after a failed first load. */
class ScreenCoroutine(private val vm: SocialViewModel, completion: Continuation<Unit>?, kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = vm.loadFriends()
}
