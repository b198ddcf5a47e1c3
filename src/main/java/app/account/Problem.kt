/*
 * Form event wrapping a Msg; data-class equality compares that message.
 */
package app.account

import tv.dorvonor.core.net.Msg

data class Problem(val msg: Msg) : FormEvent
