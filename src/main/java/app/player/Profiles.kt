/*
 * Sign-in state with the profile list, used when no profile opens automatically.
 */
package app.player

import tv.dorvonor.core.net.Profile

data class Profiles(
    val list: List<Profile>,
) : SignInState
