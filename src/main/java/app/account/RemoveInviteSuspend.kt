/*
 * Answers a room invite through RespondInviteTask on the API's dispatcher, then updates the view
 * model's invite list and reports the outcome through its messages.
 */
package app.account

import app.actions.RespondInviteTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.RoomInvite
import tv.dorvonor.tv.R
import java.util.concurrent.CancellationException

class RemoveInviteSuspend(
    private val vm: SocialViewModel,
    private val invite: RoomInvite,
    private val notify: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val items = vm.items
        val api = vm.api
        val result = runCatching {
            val id = invite.id
            withContext(api.dispatcher, RespondInviteTask(api, id, notify, 0))
        }
        // On success the invite is always dropped from items. With notify set, a non-null reply
        // goes to eventLog and a null reply shows the invite-failed message.
        if (result.isSuccess) {
            val message: String? = result.getOrNull()
            items.value = items.value.filter {
                it.id != invite.id
            }
            if (notify && message != null) {
                vm.eventLog.invoke(message)
            } else if (notify) {
                vm.setMessage(Words(R.string.d_me_invite_failed))
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            // Cancellation is rethrown so the coroutine stops. Any other failure leaves the invite
            // in the list and shows the expired message.
            if (error is CancellationException) {
                throw error
            }
            vm.setMessage(Words(R.string.d_me_invite_expired))
        }
    }
}
