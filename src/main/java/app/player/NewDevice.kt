/*
 * Sign-in state that carries a Session.AddingDevice value.
 */
package app.player

import tv.dorvonor.core.net.Session

data class NewDevice(
    val s: Session.AddingDevice,
) : SignInState
