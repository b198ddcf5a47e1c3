/*
 * Turns a profile button press into a friend add or a two-step friend removal on the social view
 * model. Kind 0 queues an add task through trackPending. Any other kind uses the view model's
 * shared confirmKey and confirmJob, so one pending confirmation is held across presses.
 */
package app.screens

import app.account.FriendToggleTask
import app.account.SocialViewModel
import app.account.Words
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.PublicProfile
import tv.dorvonor.core.net.personName
import tv.dorvonor.tv.R

// Convert profile callbacks into social view-model API calls.
class FriendToggleAction(
    val session: SocialViewModel,
    val profile: PublicProfile,
    val kind: Int,
) : () -> Unit {
    override operator fun invoke() {
        when (kind) {
            0 -> {
                // The "add:" key is built from the profile's user id, so each add is tracked
                // separately per user; task kind 0 means add.
                session.trackPending("add:" + profile.userId, Words(R.string.dorvonor_entry_me_request_sent_to, listOf(profile.personName())), FriendToggleTask(session, profile, null, 0))
            }
            else -> {
                val confirmKey = session.confirmKey
                val pendingKey = "remove:" + profile.userId
                // Any earlier confirmation job is cancelled before the key is checked, so a second
                // press also stops the first press's job.
                session.confirmJob?.cancel()
                // The first press asks for confirmation, a second press with the same key removes the friend.
                if (confirmKey.value != pendingKey) {
                    confirmKey.value = pendingKey
                    session.confirmJob = session.scope.launch(block = lambdas.SuspendLambdaGroup(session, pendingKey, 16) as suspend CoroutineScope.() -> Unit)
                } else {
                    confirmKey.value = null
                    // Removal is tracked under a "friend:" key, not the "remove:" key used only
                    // for confirmation, and task kind 1 means remove.
                    session.trackPending("friend:" + profile.userId, Words(R.string.d_me_removed, listOf(profile.personName())), FriendToggleTask(session, profile, null, 1))
                }
            }
        }
    }
}
