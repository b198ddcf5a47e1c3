/*
 * Composes a flow row of avatar items. Each item is selected when its id equals the form's
 * avatarId. Each item gets a click and a long-click action, kept in the composer's remembered
 * slots and rebuilt only when the avatar or the view model instance changes. When the row's inputs
 * are unchanged, its whole group is skipped.
 */
package app.entry

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import app.account.ProfilesViewModel
import app.player2.DeferredAction
import tv.dorvonor.core.net.Avatar

internal class AvatarFlowRow(
    private val avatars: List<Avatar>,
    private val state: ProfilesViewModel,
    private val selection: MutableState<Avatar?>,
) : (FlowRowScope, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: FlowRowScope, composer: Composer, changed: Int) {
        // Skips the row when nothing it reads has changed.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            for (avatar in avatars) {
                val selected = state.form.avatarId == avatar.id
                val avatarChanged = composer.changedInstance(avatar)
                // Remembered slots are read back in call order, so each avatar must keep asking
                // for the click slot before the long-click slot on every pass.
                var onClick = composer.rememberedValue()
                if (avatarChanged || onClick === Composer.Empty) {
                    onClick = DeferredAction(avatar, selection, 16)
                    composer.updateRememberedValue(onClick)
                }
                val invalid = composer.changedInstance(state) or composer.changedInstance(avatar)
                var onLongClick = composer.rememberedValue()
                if (invalid || onLongClick === Composer.Empty) {
                    // The long-click action depends on the view model as well as the avatar, so
                    // either instance changing rebuilds it.
                    onLongClick = DeferredAction(17, state, avatar)
                    composer.updateRememberedValue(onLongClick)
                }
                // Passing changed as 0 gives no stability hints, so the item compares its own
                // parameters.
                ProfileScreens.avatarItem(
                    avatar = avatar,
                    selected = selected,
                    onClick = onClick as () -> Unit,
                    onLongClick = onLongClick as () -> Unit,
                    composer = composer,
                    changed = 0,
                )
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
