package app.runtime

import animation.AnimatedValue
import effect.ScopeHandle
import graphics.LayerScope
import runtime.State

/**
 * The constructor chosen sets kind: the BackCallbackGroup form runs the first branch and the
 * AnimatedValue form runs the second.
 * What stays out of this file (the AnimatedValue form is in src/main/java/app/runtime/GraphicsLambda.kt):
 * the BackCallbackGroup form; see the README.
 */
class GraphicsLambda : Function1<Any?, Any?> {
    val kind: Int
    val source: Any?
    val pressed: Boolean

    constructor(source: BackCallbackGroup, pressed: Boolean) {
        kind = 0
        this.source = source
        this.pressed = pressed
    }

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val group = source as BackCallbackGroup
                val handle = input as ScopeHandle
                group.setEnabled(pressed)
                return CallbackOwner(handle, group)
            }
        }
    }
}
