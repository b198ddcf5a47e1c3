/*
 * Operation state holding the message to show after a failure.
 */
package app.account

import tv.dorvonor.core.net.Msg

internal data class FailedState(
    val msg: Msg
) : OpState {
    override fun toString(): String = "Failed(msg=$msg)"
}
