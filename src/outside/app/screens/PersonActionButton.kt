/*
 * Draws the action area for one person in a social list. A friend gets a friends label and a
 * pending request gets a request-sent label. Otherwise the row shows a primary button that accepts
 * their incoming request or sends a friend request. The checks run in that order, so friendship
 * outranks a pending request and a pending request outranks an incoming one. Each button's handler
 * is taken from composer.P() and replaced with a new action only when its inputs changed.
 */
package app.screens

import app.account.SocialViewModel

import tv.dorvonor.core.net.PublicProfile
import tv.dorvonor.core.net.personName
import tv.dorvonor.tv.R

class PersonActionButton(
    val friendIds: Set<String>,
    val profile: PublicProfile,
    val pendingIds: Set<String>,
    val incomingRequests: LinkedHashMap<String, Any?>,
    val viewModel: SocialViewModel,
) : o9.f_2 {
    override fun b(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as u0.e0_2
        val changed = changedArg as Int
        // Both plain labels, friends and request sent, use this size of 20.
        val textSize: Int? = 20
        // Group keys and change masks follow the generated row content.
        if (composer.S(changed and 1, (changed and 0x11) != 16)) {
            if (profile.userId in friendIds) {
                composer.a0(34452813)
                u6.f_2.m(
                    q4.g_2.l0(R.string.dorvonor_ui_me_friends, composer),
                    q4.g_2.v0(textSize, null, PersonButtons.labelColor, null, composer, 390, 10),
                    null, 0L, 0, 0, composer, 0, 60
                )
                composer.p(false)
            } else if (profile.userId in pendingIds) {
                composer.a0(34456565)
                u6.f_2.m(
                    q4.g_2.l0(R.string.dorvonor_entry_me_request_sent, composer),
                    q4.g_2.v0(textSize, null, PersonButtons.labelColor, null, composer, 390, 10),
                    null, 0L, 0, 0, composer, 0, 60
                )
                composer.p(false)
            } else {
                // Only people who are neither friends nor pending reach this point; an entry under
                // their user id turns the button into accept.
                val hasIncoming = incomingRequests.containsKey(profile.userId)
                val empty = u0.j_2.a
                if (hasIncoming) {
                    composer.a0(34460726)
                    val label = q4.g_2.l0(R.string.dorvonor_entry_me_accept, composer)
                    val description = q4.g_2.m0(R.string.d_me_accept_named, arrayOf<Any>(personName(profile)), composer)
                    // The handler is rebuilt and passed to composer.l0 when the view model,
                    // request map or profile changed, or when the stored value is the same object
                    // as empty; otherwise the earlier AcceptRequestAction is reused.
                    val inputsChanged = composer.h(viewModel) or composer.h(incomingRequests) or composer.h(profile)
                    var onClick = composer.P()
                    if (inputsChanged || onClick === empty) {
                        onClick = AcceptRequestAction(viewModel, incomingRequests, profile, 0)
                        composer.l0(onClick)
                    }
                    PersonButtons.actionButton(label, null, ButtonStyle.PRIMARY, false, false, null, description, onClick as () -> Any?, composer, 384, 186)
                    composer.p(false)
                } else {
                    composer.a0(34468323)
                    val label = q4.g_2.l0(R.string.dorvonor_entry_me_add_friend, composer)
                    val description = q4.g_2.m0(R.string.d_me_add_named, arrayOf<Any>(personName(profile)), composer)
                    // The add-friend handler depends only on the view model and the profile, so
                    // changes to the request map don't rebuild it.
                    val inputsChanged = composer.h(viewModel) or composer.h(profile)
                    var onClick = composer.P()
                    if (inputsChanged || onClick === empty) {
                        onClick = AddFriendAction(viewModel, profile, 0)
                        composer.l0(onClick)
                    }
                    PersonButtons.actionButton(label, null, ButtonStyle.PRIMARY, false, false, null, description, onClick as () -> Any?, composer, 384, 186)
                    composer.p(false)
                }
            }
        } else {
            composer.V()
        }
        return Unit
    }
}
