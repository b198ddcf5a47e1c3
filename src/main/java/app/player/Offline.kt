/*
 * Sign-in state set by SignInCallbacks for kind 1 and non-401 failures.
 */
package app.player

import tv.dorvonor.core.net.Msg

data class Offline(
    val msg: Msg,
) : SignInState
