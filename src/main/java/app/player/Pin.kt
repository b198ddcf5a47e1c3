/*
 * Sign-in state pairing one profile with the full profile list.
 */
package app.player

import tv.dorvonor.core.net.Profile

data class Pin(
    val profile: Profile,
    val list: List<Profile>,
) : SignInState
