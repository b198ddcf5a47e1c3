/*
 * Routes fling velocities to a parent binder and hands out a coroutine scope through a provider
 * lambda. Pre-fling goes to the parent's own binder when there is one and to the fallback
 * otherwise. Post-fling goes only to the parent's binder. Either call returns FlingVelocity(0L)
 * when it has no target.
 */
package d2

import callbacks.CapturingLambda
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import nestedscroll.ItemBinder
import units.FlingVelocity

class d_2 {
    var parent: ItemBinder? = null
    var fallback: ItemBinder? = null
    var scopeProvider: Lambda<*> = CapturingLambda(2, this)
    var nestedScope: CoroutineScope? = null

    // The fallback is only used while the parent has no binder of its own.
    suspend fun dispatchPreFling(consumed: FlingVelocity, available: FlingVelocity): FlingVelocity {
        return if (parent?.parentBinder() == null) {
            fallback?.onPreFling(consumed, available) ?: FlingVelocity(0L)
        } else {
            parent?.parentBinder()?.onPreFling(consumed, available) ?: FlingVelocity(0L)
        }
    }

    suspend fun dispatchPostFling(available: FlingVelocity): FlingVelocity {
        return parent?.parentBinder()?.onPostFling(available) ?: FlingVelocity(0L)
    }

    /**
     * The provider starts as CapturingLambda(2, this) and must yield a CoroutineScope or null. A
     * null result throws IllegalStateException, so a non-null scope has to be available before
     * this is called.
     */
    fun requireNestedScope(): CoroutineScope {
        @Suppress("UNCHECKED_CAST")
        val scope = (scopeProvider as () -> Any?).invoke() as CoroutineScope?
        if (scope == null) {
            throw IllegalStateException("in order to access nested coroutine scope you need to attach dispatcher to the `Modifier.nestedScroll` first.")
        } else {
            return scope
        }
    }
}
