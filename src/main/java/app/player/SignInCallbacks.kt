/*
 * Routes one callback value to AccountViewModel by a kind code fixed at construction. Kinds 0, 5
 * and 6 turn a Throwable into an error; the other kinds set sessionState or pass the value to
 * SessionStates. Most branches cast with as, so a value of the wrong type for its kind throws.
 */
package app.player

import tv.dorvonor.core.R
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.Profiles
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.net.deviceFailure
import tv.dorvonor.core.net.pinFailure
import tv.dorvonor.core.net.signInError

class SignInCallbacks(
    private val viewModel: AccountViewModel,
    private val kind: Int,
) : (Any) -> Unit {
    override fun invoke(value: Any) {
        when (kind) {
            0 -> viewModel.setError(deviceFailure(value as Throwable))
            1 -> viewModel.sessionState.value = Offline(Msg(R.string.dorvonor_offline))
            2 -> viewModel.sessionState.value = SignedOut
            3 -> {
                val profiles = value as Profiles
                val list = profiles.profiles
                // Exactly one profile with pinEnabled false opens directly as Open. Two profiles,
                // or a single profile that needs a PIN, go to the Profiles state.
                val only = if (list.size == 1) list[0] else null
                viewModel.sessionState.value = if (only != null && !only.pinEnabled) {
                    Open(only, profiles.profiles)
                } else {
                    // Fully qualified because the explicit import of the net Profiles type would
                    // otherwise win over this package's class.
                    app.player.Profiles(profiles.profiles)
                }
            }
            // Only an ApiError with status 401 signs out; any other value, including a
            // non-ApiError, leaves the state Offline.
            4 -> viewModel.sessionState.value = if ((value as? ApiError)?.status == 401) {
                SignedOut
            } else {
                Offline(Msg(R.string.dorvonor_offline))
            }
            5 -> viewModel.setError(signInError(value as Throwable))
            6 -> viewModel.setError(pinFailure(value as Throwable))
            7 -> SessionStates.setProfiles(viewModel, value as List<tv.dorvonor.core.net.Profile>)
            8 -> SessionStates.updateProfiles(viewModel, value as List<tv.dorvonor.core.net.Profile>)
            else -> SessionStates.setSession(viewModel, value as Session)
        }
    }
}
