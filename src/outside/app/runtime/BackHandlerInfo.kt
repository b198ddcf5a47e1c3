/*
 * Pairs an owner with a composite key as a value: two instances are equal when both fields are
 * equal, and toString prints both.
 */
package app.runtime

import app.billing.ui.BillingUiKt

class BackHandlerInfo(
    val owner: Any?,
    val compositeKey: Long
) : BillingUiKt() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BackHandlerInfo) return false
        val info = other
        return owner == info.owner && compositeKey == info.compositeKey
    }

    /**
     * Example: an owner hash of 7 and a key of 2 give 7 * 31 + 2 = 219.
     */
    override fun hashCode(): Int = owner!!.hashCode() * 31 + compositeKey.hashCode()

    override fun toString(): String = "BackHandlerInfo(owner=$owner, compositeKey=$compositeKey)"
}
