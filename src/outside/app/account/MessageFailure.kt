/*
 * Sign-up result carrying a failure message, printed as Failed.
 */
package app.account

import tv.dorvonor.core.net.Msg

internal data class MessageFailure(val msg: Msg) : SignUpResult {
    override fun toString() = "Failed(msg=$msg)"
}
