/*
 * Runs one of five small UI callbacks, chosen by the tag given at construction, over three
 * captured values and the one argument passed on each call. Each branch casts the captured values
 * to fixed types, so the constructor arguments must match the tag. The branches cover a forced
 * search, applying a PIN check result to the profile view model, storing typed text, seeking the
 * player, and a fallback that hides the keyboard and runs a done callback.
 */
package app.editor

import androidx.compose.runtime.MutableIntState as IntValue
import androidx.compose.runtime.MutableState as MutableValue
import androidx.compose.ui.platform.SoftwareKeyboardController as DefaultKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController as KeyboardController
import app.account.SearchModel as SearchViewModel
import app.player.AccountViewModel as ProfileViewModel
import app.player.Open as ProfileUnlocked
import screens.FieldStates
import tv.dorvonor.core.R
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.PinResult
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.play.PlayerHost
import tv.dorvonor.core.play.PlayerUi
import ui.UiStates

/** One of several small callbacks, picked by [tag] and fed with up to three captured values. */
class ActionHandler : (Any?) -> Any? {
    /**
     * Selects the branch in invoke; any value other than 1, 9, 12 or 13 goes to the fallback
     * branch.
     */
    @JvmField
    val tag: Int
    @JvmField
    val arg1: Any?
    @JvmField
    val arg2: Any?
    @JvmField
    val arg3: Any?

    constructor(arg1: Any?, arg2: Any?, arg3: Any?, tag: Int) {
        this.tag = tag
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    override operator fun invoke(obj: Any?): Any? {
        when (tag) {
            1 -> {
                val search = this.arg1 as SearchViewModel
                val keyboard = this.arg2 as KeyboardController?
                val expanded = this.arg3 as MutableValue<Boolean>
                // Runs the search on the query state's current value, so that state must hold a
                // String or the cast fails.
                search.search(search.query.value as String, true)
                if (keyboard != null) {
                    (keyboard as DefaultKeyboardController).hide()
                }
                expanded.value = false
                return Unit
            }
            9 -> {
                val viewModel = this.arg1 as ProfileViewModel
                val profile = this.arg2 as Profile
                val profiles = this.arg3 as List<Profile>
                val result = obj as PinResult
                val retryAfterSeconds = result.retryAfterSeconds
                // The wait time is stored before the unlocked check, so it is updated on success
                // and on failure alike.
                viewModel.retrySeconds.value = retryAfterSeconds
                if (result.unlocked) {
                    viewModel.unlockedProfileId = profile.id
                    val unlocked = ProfileUnlocked(profile, profiles)
                    viewModel.sessionState.value = unlocked
                } else {
                    // A positive wait gives the wait message carrying the seconds, and zero or
                    // less gives the wrong-PIN message. For example, retryAfterSeconds 30 shows
                    // the wait message with 30.
                    viewModel.setError(
                        if (result.retryAfterSeconds > 0) Msg(R.string.dorvonor_pin_wait, result.retryAfterSeconds)
                        else Msg(R.string.dorvonor_pin_wrong)
                    )
                }
                return Unit
            }
            12 -> {
                val query = this.arg1 as MutableValue<String>
                val focused = this.arg2 as MutableValue<Boolean>
                val counter = this.arg3 as IntValue
                val text = obj as String
                query.value = text
                FieldStates.setFocused(focused, true)
                FieldStates.setCounter(counter, counter.intValue + 1)
                return Unit
            }
            13 -> {
                val host = this.arg1 as PlayerHost
                val ui = this.arg2 as PlayerUi
                val onSeek = this.arg3 as () -> Any?
                host.seekTo(((obj as Float).coerceIn(0.0f, 1.0f) * ui.durationMs).toLong())
                onSeek.invoke()
                // Returns true here, while the other branches return Unit.
                return true
            }
            else -> {
                val keyboard = this.arg1 as KeyboardController?
                val onDone = this.arg2 as () -> Any?
                val active = this.arg3 as MutableValue<Boolean>
                if (keyboard != null) {
                    (keyboard as DefaultKeyboardController).hide()
                }
                // The active flag is cleared before onDone runs, so the callback already sees it
                // as false.
                UiStates.setActive(active, false)
                onDone.invoke()
                return Unit
            }
        }
    }
}
