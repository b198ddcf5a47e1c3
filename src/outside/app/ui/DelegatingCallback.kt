/*
 * Adapts one wrapped callback to four argument shapes, picked by kind: it unwraps a flag, records
 * an item result in a shared registry, forwards a Long, or forwards a gesture node's pointer.
 */
package app.ui

import gestures.GestureNode
import node.Node
import registry.ItemResult
import registry.ItemUpdate
import registry.SubscriptionRegistry
import ui.focus.BooleanFontResult

class DelegatingCallback(
    @JvmField val callback: Function1<Any?, Any?>,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(update: Any?): Any? = when (kind) {
        // The callback's result is dropped and Unit is returned.
        0 -> {
            val nextCallback = callback
            val callbackresult = update as BooleanFontResult
            nextCallback.invoke(callbackresult.flag)
            Unit
        }
        1 -> {
            // The payload is merged into the registry's subscriptions while its lock is held, so
            // the read, the with call and the write-back happen as one step. The callback's result
            // is returned unchanged.
            val result = callback.invoke(update as ItemUpdate) as ItemResult
            val subscriptions = SubscriptionRegistry.lock
            synchronized(subscriptions) {
                var updates = SubscriptionRegistry.subscriptions
                updates = updates.with(result.payload)
                SubscriptionRegistry.subscriptions = updates
            }
            result
        }
        2 -> {
            val nextCallback = callback
            nextCallback.invoke(update as Long)
        }
        else -> {
            // Every kind above 2 lands here. A node that is not a GestureNode throws
            // IllegalStateException; otherwise the callback's result must be a Boolean.
            val nextCallback = callback
            val node = update as Node
            if (node is GestureNode) {
                nextCallback.invoke(node.pointer) as Boolean
            } else {
                error("Node is not a GestureNode instance")
            }
        }
    }
}
