package app.util2

import android.content.Context

// What is in the build of this file: the holder and its billing-preferences role (kind 4, the
// checkout's storage); the library roles and the search clock stay out
// (src/outside/app/util2/DelegateHolder.kt, see the README).
/**
 * Shared implementation of several small roles; [kind] tells which role an instance plays
 * and [delegate] holds the state for that role.
 */
open class DelegateHolder(@JvmField val kind: Int) {

    /**
     * Its type depends on kind. Every member casts it, so calling a member meant for another kind
     * throws ClassCastException.
     */
    @JvmField
    var delegate: Any? = null

    constructor(kind: Int, delegate: Any?) : this(kind) {
        this.delegate = delegate
    }

    constructor(context: Context) : this(4) {
        delegate = context.applicationContext.getSharedPreferences("dorvonor-billing-v1", 0)
    }
}
