/*
 * Always runs the store's readiness check, but returns the result only when kind.state holds a
 * value, otherwise null.
 */
package app.account

import app.ui.helpers.CompatHolder

class FlagChecker(val store: CompatHolder) {
  suspend fun check(): Boolean? {
    val ready = store.checkReady()
    return if (store.kind.state.value != null) ready else null
  }
}
