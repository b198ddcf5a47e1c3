package app.account

import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import tv.dorvonor.core.net.PublicProfile

/** Kind 0 sends a friend request to [profile], 1 removes it from the friends; then the friends reload. */
class FriendToggleTask(
    private val vm: SocialViewModel,
    private val profile: PublicProfile,
    completion: Continuation<Unit>?,
    private val kind: Int,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val api = vm.api
        withContext(api.dispatcher) {
            if (kind == 0) api.social.request(profile.userId) else api.social.remove(profile.userId)
        }
        vm.loadFriends()
    }
}
