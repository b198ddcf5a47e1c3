/*
 * Composes the action buttons for one person. A join button appears only when joinToken is
 * non-null and isMember is false, followed by a remove button that is always shown. isMember
 * switches the remove title, style (DANGER or PLAIN) and description. Each click handler is stored
 * in the composer and rebuilt only when its inputs change.
 */
package app.screens

import app.account.LocalNavigator
import app.account.Navigator
import app.account.SocialViewModel
import tv.dorvonor.core.net.PresenceKind
import tv.dorvonor.core.net.PublicProfile
import tv.dorvonor.core.net.personName
import tv.dorvonor.tv.R

class PersonActionsContent(
  val joinToken: String?,
  val isMember: Boolean,
  val presence: PresenceKind,
  val profile: PublicProfile,
  val watchedTitle: String,
  val removeHandler: SocialViewModel,
) : (b0.m1_2, u0.e0_2, Int) -> Unit {

  override fun invoke(scope: b0.m1_2, composer: u0.e0_2, changed: Int) {
    // The second argument is false only when bits 0x11 of changed equal 16, for example changed =
    // 16 or 48.
    if (composer.S(changed and 1, (changed and 0x11) != 16)) {
      val navigator = composer.j(LocalNavigator) as Navigator
      val emptyMarker = u0.j_2.a
      // The join button is only offered while the person is not a member yet.
      if (joinToken != null && !isMember) {
        composer.a0(-1121416058)
        val title = q4.g_2.l0(R.string.d_me_join, composer)
        val style = ButtonStyle.PRIMARY
        val description: String
        // Both descriptions name the person; the watching one also names watchedTitle.
        if (presence == PresenceKind.WATCHING) {
          composer.a0(-1121412249)
          description = q4.g_2.m0(
            R.string.d_me_join_watching,
            arrayOf<Any?>(personName(profile), watchedTitle),
            composer,
          )
        } else {
          composer.a0(-1121410018)
          description = q4.g_2.m0(R.string.d_me_join_named, arrayOf<Any?>(personName(profile)), composer)
        }
        composer.p(false)
        // onJoin is rebuilt when navigator or joinToken changed or nothing is stored, so the
        // factory always holds the current token.
        val joinChanged = composer.h(navigator) or composer.f(joinToken)
        var onJoin = composer.P()
        if (joinChanged || onJoin === emptyMarker) {
          onJoin = ActionFactory(navigator, joinToken, 0)
          composer.l0(onJoin)
        }
        actionButton(title, null, style, false, false, null, description, onJoin as () -> Unit, composer, 384, 186)
        composer.p(false)
      } else {
        composer.a0(-403883621)
        composer.p(false)
      }
      val removeTitle = q4.g_2.l0(
        if (isMember) R.string.d_me_remove_ask else R.string.d_me_remove,
        composer,
      )
      val removeStyle = if (isMember) ButtonStyle.DANGER else ButtonStyle.PLAIN
      val removeDescription = q4.g_2.m0(
        if (isMember) R.string.d_me_remove_again else R.string.d_me_remove_named,
        arrayOf<Any?>(personName(profile)),
        composer,
      )
      // onRemove follows the same rule, keyed on removeHandler and profile, and passes 1 to
      // FriendToggleAction.
      val removeChanged = composer.h(removeHandler) or composer.h(profile)
      var onRemove = composer.P()
      if (removeChanged || onRemove === emptyMarker) {
        onRemove = FriendToggleAction(removeHandler, profile, 1)
        composer.l0(onRemove)
      }
      actionButton(
        removeTitle, null, removeStyle, false, false, null, removeDescription,
        onRemove as () -> Unit, composer, 0, 186,
      )
    } else {
      composer.V()
    }
  }
}
