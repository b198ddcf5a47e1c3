package app.account

import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** Answers a friend request on the API thread: kind 1 declines a received one, 2 withdraws a sent one; then the friends reload. */
class FriendRequestTask(
    private val vm: SocialViewModel,
    private val requestId: String,
    completion: Continuation<Unit>?,
    private val kind: Int,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val api = vm.api
        withContext(api.dispatcher) {
            if (kind == 1) api.social.respond(requestId, false) else api.social.cancel(requestId)
        }
        vm.loadFriends()
    }
}
