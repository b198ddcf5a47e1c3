/*
 * Turns a friend-request button press into a call on the social view model, with kind picking the
 * action. Kind 0 sends the request straight away. Any other kind wraps a FriendRequestTask in
 * trackPending under a key built from the request id.
 */
package app.screens

import app.account.FriendRequestTask
import app.account.SocialViewModel
import app.account.Words
import tv.dorvonor.core.net.FriendRequest as Request
import tv.dorvonor.tv.R

// Convert profile callbacks into social view-model API calls.
class FriendRequestAction(
    val kind: Int,
    val session: SocialViewModel,
    val request: Request,
) : () -> Unit {
    override operator fun invoke() {
        when (kind) {
            0 -> {
                val id = request.id
                val who = request.who
                session.sendFriendRequest(who, id)
            }
            // Declining and withdrawing share the same "request:" key, so both actions count as
            // one pending entry for that request; only the message and the task's kind (1 or 2)
            // differ.
            1 -> {
                val id = request.id
                session.trackPending("request:" + id, Words(R.string.d_me_request_declined), FriendRequestTask(session, id, null, 1))
            }
            else -> {
                val id = request.id
                session.trackPending("request:" + id, Words(R.string.d_me_withdrawn), FriendRequestTask(session, id, null, 2))
            }
        }
    }
}
