/*
 * Sign-in state with one opened profile and the full list it came from.
 */
package app.player

import tv.dorvonor.core.net.Profile

data class Open(
    val profile: Profile,
    val list: List<Profile>,
) : SignInState
