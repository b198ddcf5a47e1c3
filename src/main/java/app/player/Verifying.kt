/*
 * Sign-in state that carries a Session.Verifying value.
 */
package app.player

import tv.dorvonor.core.net.Session

data class Verifying(
    val s: Session.Verifying,
) : SignInState
