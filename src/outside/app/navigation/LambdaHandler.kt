/*
 * Bundles many small one-argument callbacks into one class. Each kind casts its argument to the
 * type its branch expects and returns Unit unless noted. Kinds 24 and 27 work as a pair: 24
 * installs a kind-27 handler on the focus properties.
 */
package app.navigation

import android.content.Context
import app.model.Option
import concurrency.LifecycleObserverBase
import kotlin.coroutines.CoroutineContext
import layout.TouchLayout
import layout.TvLayout
import platform.AndroidLocals
import runtime.LocalConsumer
import runtime.Locals
import semantics.SemanticsProps
import semantics.SemanticsReceiver
import ui.focus.FocusEvent
import ui.focus.FocusProperties

// Function object whose behaviour is selected by kind
class LambdaHandler(val kind: Int) : Function1<Any?, Any?> {
    
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            8, 10, 13, 19, 21 -> {
                val receiver = p1 as SemanticsReceiver
                SemanticsProps.setKind(receiver, 0)
                Unit
            }
            12, 16, 18, 22 -> {
                val receiver = p1 as SemanticsReceiver
                SemanticsProps.setKind(receiver, 1)
                Unit
            }
            // Returns the option's value rather than Unit.
            0 -> {
                val option = p1 as Option
                option.value
            }
            9, 25 -> {
                Unit
            }
            1, 2, 3, 4 -> {
                Unit
            }
            5 -> {
                // Reads the Android Context from the current locals and picks the TV layout only
                // when the device reports the leanback system feature.
                val context = Locals.currentValue(p1 as LocalConsumer, AndroidLocals.CONTEXT) as Context
                val isTv = context.getPackageManager().hasSystemFeature("android.software.leanback")
                if (!isTv) {
                    TouchLayout.DEFAULT
                } else {
                    TvLayout.DEFAULT
                }
            }
            6 -> {
                true
            }
            // Returns the element only when it is a LifecycleObserverBase, otherwise null.
            23 -> {
                val obj = p1 as CoroutineContext.Element
                if (obj is LifecycleObserverBase) obj else null
            }
            24 -> {
                val focusProperties = p1 as FocusProperties
                focusProperties.setHandler(LambdaHandler(27))
                Unit
            }
            27 -> {
                val focusEvent = p1 as FocusEvent
                // Only events with code 5 or 6 are marked consumed; all others pass through
                // untouched.
                if (focusEvent.code == 5 || focusEvent.code == 6) {
                    focusEvent.consumed = true
                }
                Unit
            }
            else -> {
                // Every kind not listed above, such as 7, 11 or 26, lands here and flags the
                // receiver.
                val receiver = p1 as SemanticsReceiver
                SemanticsProps.flag(receiver)
                Unit
            }
        }
    }
}
