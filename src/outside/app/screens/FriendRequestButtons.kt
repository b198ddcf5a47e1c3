/*
 * Renders the action buttons for one friend request as a three-argument composable lambda.
 * Selector 0 emits accept and decline buttons, and any other selector emits a single withdraw
 * button. Each button has a label, a description string formatted with personName of the request's
 * who, and a remembered FriendRequestAction built from the held viewModel and request. invoke does
 * not read its first argument; the second is the Composer and the third the changed mask.
 */
package app.screens

import androidx.compose.runtime.Composer
import app.media.ui.MediaUiUtils
import app.account.SocialViewModel
import tv.dorvonor.core.net.FriendRequest
import tv.dorvonor.core.net.personName
import tv.dorvonor.tv.R

class FriendRequestButtons(
    @JvmField val deviceId: Int,
    @JvmField val viewModel: SocialViewModel,
    @JvmField val first: FriendRequest,
) : Function3<Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(secondOrNext: Any?, thirdOrNext: Any?, changedFlags: Any?): Any? {
        when (deviceId) {
            0 -> {
                val composer = thirdOrNext as Composer
                val changed = changedFlags as Int
                // The body runs unless the changed mask has bit 4 set and bit 0 clear, and
                // otherwise only if the composer cannot skip. For example, changed = 16 allows a
                // skip, while 0 or 17 re-emit both buttons.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val acceptLabel = MediaUiUtils.string(R.string.dorvonor_entry_me_accept, composer)
                    val style = ButtonStyle.PRIMARY
                    val args = arrayOfNulls<Any>(1)
                    val request = first
                    args[0] = personName(request.who)
                    val acceptDescription = MediaUiUtils.formatString(R.string.d_me_accept_named, args, composer)
                    val viewModel = viewModel
                    // Both callbacks are rebuilt when the viewModel or request instance changes,
                    // so a reused slot never acts on an older request. Accept uses
                    // FriendRequestAction code 0 and decline uses code 1.
                    val acceptChanged = composer.changedInstance(viewModel) or composer.changedInstance(request)
                    var onAccept = composer.rememberedValue()
                    // Composer.Empty is read once here and reused for the decline check below.
                    val empty = Composer.Empty
                    if (acceptChanged || onAccept === empty) {
                        onAccept = FriendRequestAction(0, viewModel, request)
                        composer.updateRememberedValue(onAccept)
                    }
                    // Accept is the only button given ButtonStyle.PRIMARY. Decline and withdraw
                    // pass null for the style.
                    UiComponentsKt.actionButton(
                        acceptLabel,
                        null,
                        style,
                        false,
                        false,
                        null,
                        acceptDescription,
                        onAccept as () -> Unit,
                        composer,
                        384,
                        186,
                    )
                    val declineLabel = MediaUiUtils.string(R.string.dorvonor_entry_me_decline, composer)
                    // The decline description is formatted with the same name, through a fresh
                    // single-element argument array.
                    val declineDescription = MediaUiUtils.formatString(
                        R.string.d_me_decline_named,
                        arrayOf<Any?>(personName(request.who)),
                        composer,
                    )
                    val declineChanged = composer.changedInstance(viewModel) or composer.changedInstance(request)
                    var onDecline = composer.rememberedValue()
                    if (declineChanged || onDecline === empty) {
                        onDecline = FriendRequestAction(1, viewModel, request)
                        composer.updateRememberedValue(onDecline)
                    }
                    UiComponentsKt.actionButton(
                        declineLabel,
                        null,
                        null,
                        false,
                        false,
                        null,
                        declineDescription,
                        onDecline as () -> Unit,
                        composer,
                        0,
                        190,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val composer = thirdOrNext as Composer
                val changed = changedFlags as Int
                // The same skip rule as the accept/decline case. Here the body emits a single
                // withdraw button.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val withdrawLabel = MediaUiUtils.string(R.string.dorvonor_entry_me_withdraw, composer)
                    val args = arrayOfNulls<Any>(1)
                    val request = first
                    args[0] = personName(request.who)
                    val withdrawDescription = MediaUiUtils.formatString(R.string.d_me_withdraw_named, args, composer)
                    val viewModel = viewModel
                    // The withdraw callback uses FriendRequestAction code 2 and is rebuilt on the
                    // same viewModel or request change as the other buttons.
                    val withdrawChanged = composer.changedInstance(viewModel) or composer.changedInstance(request)
                    var onWithdraw = composer.rememberedValue()
                    if (withdrawChanged || onWithdraw === Composer.Empty) {
                        onWithdraw = FriendRequestAction(2, viewModel, request)
                        composer.updateRememberedValue(onWithdraw)
                    }
                    UiComponentsKt.actionButton(
                        withdrawLabel,
                        null,
                        null,
                        false,
                        false,
                        null,
                        withdrawDescription,
                        onWithdraw as () -> Unit,
                        composer,
                        0,
                        190,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
