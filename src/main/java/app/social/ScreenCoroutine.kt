package app.social

import app.account.SocialViewModel
import kotlinx.coroutines.CoroutineScope

/** Loads the friends again: the retry after a failed first load. */
class ScreenCoroutine(private val vm: SocialViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = vm.loadFriends()
}
