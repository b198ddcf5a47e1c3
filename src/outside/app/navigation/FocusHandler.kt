/*
 * Handles focus for a profile selector in two stages chosen by kind. Kind 0 installs a kind-1
 * copy, sharing target and state, as the focus handler. Kind 1 reacts to a focus event with code 3
 * by selecting the profile currently held in state's store.
 */
package app.navigation

import actions.ProfileSelector
import app.model.Profile
import app.player.ProfileState2
import ui.focus.FocusEvent
import ui.focus.FocusProperties

class FocusHandler(
    val target: ProfileSelector,  // captured callback target
    val state: ProfileState2,
    val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return when (this.kind) {
            0 -> {
                val focusProperties: FocusProperties = p1 as FocusProperties
                val handler = FocusHandler(target, state, 1)
                focusProperties.setHandler(handler)
                Unit
            }
            else -> {
                val focusEvent: FocusEvent = p1 as FocusEvent
                if (focusEvent.code == 3) {
                    // The profile is read when the event arrives, not when the handler is
                    // installed.
                    val newProfile: Profile = state.store.current().profile
                    target.select(newProfile)
                }
                Unit
            }
        }
    }
}
