/*
 * Routes one input value to a target object according to kind. Key events are matched against the
 * select, confirm and enter masks and can fire a callback or toggle trailer sound. Other kinds
 * apply a focus fallback, set a toggle, look up a list item, transform attached layout coordinates
 * or cancel a handle. The target's type depends on kind, so each kind must be paired with a
 * matching target or the cast fails.
 */
package app.ui

import app.keyinput.KeyEventWrapper
import app.keyinput.KeyMasks
import app.keyinput.getKeyEventType
import app.keyinput.packKeyCode
import app.player.VolumeKeySettings
import graphics.Matrix
import layout.LayoutCoordinates
import layout.LayoutTransforms
import runtime.CancelHandle
import toggle.ToggleState
import trailer.TrailerPlayer
import ui.focus.FocusFallback
import ui.focus.FocusPropertiesScope

/**
 * Kind picks the branch. Because target is mutable, the no-argument constructor's kind 2 with a
 * null target does nothing until target is assigned.
 * What stays out of this file (kind 5 is in src/main/java/app/ui/KeyEventHandler.kt): the other
 * kinds and the no-argument constructor; see the README.
 */
class KeyEventHandler(
    @JvmField val kind: Int,
    @JvmField var target: Any?,
) : Function1<Any?, Any?> {

    constructor() : this(2, null)

    override fun invoke(value: Any?): Any? = when (kind) {
        // A key counts as select when its packed code matches any of the three masks. The callback
        // runs only for event type 1, and then true is returned. For other types, or with no
        // callback, the result is just whether the key matched, so a matching key still returns
        // true.
        0 -> {
            val handler = (value as KeyEventWrapper).nativeKeyEvent
            val callback = target as Function0<*>?
            val isSelect = KeyMasks.contains(
                packKeyCode(handler.keyCode),
                KeyMasks.Select,
            ) || KeyMasks.contains(packKeyCode(handler.keyCode), KeyMasks.Confirm) ||
                KeyMasks.contains(packKeyCode(handler.keyCode), KeyMasks.Enter)
            if (isSelect && callback != null && (getKeyEventType(handler) == 1)) {
                callback.invoke()
                true
            } else {
                isSelect
            }
        }
        1 -> {
            val scope = value as FocusPropertiesScope
            val fallback = target as FocusFallback?
            if (fallback != null) {
                scope.setFallback(fallback)
            }
            Unit
        }
        2 -> {
            val enabled = value as Boolean
            // A null toggle ignores the value; Unit is returned either way.
            val toggle = target as ToggleState?
            if (toggle != null) {
                toggle.enabled = enabled
            }
            Unit
        }
        3 -> {
            // A Number is truncated, so 2.9 gives index 2. The looked-up item is not returned.
            val index = (value as Number).toInt()
            (target as List<*>).get(index)
            null
        }
        4 -> {
            val matrix = (value as Matrix).values
            val source = target as LayoutCoordinates
            // Detached coordinates are left alone. Only attached ones are passed, with the matrix
            // values, to their node's transformTo.
            if (source.isAttached()) {
                val nodeOf = LayoutTransforms.nodeOf(source)
                nodeOf.transformTo(source, matrix)
            }
            Unit
        }
        6 -> {
            (target as CancelHandle).cancel()
            Unit
        }
        else -> {
            // Every kind other than 0 to 4 and 6 reaches this branch. Sound toggles only on type 1
            // events, but the match result is returned for any type.
            val handler = (value as KeyEventWrapper).nativeKeyEvent
            val isSelect = KeyMasks.contains(
                packKeyCode(handler.keyCode),
                KeyMasks.Select,
            ) || KeyMasks.contains(packKeyCode(handler.keyCode), KeyMasks.Confirm) ||
                KeyMasks.contains(packKeyCode(handler.keyCode), KeyMasks.Enter)
            if (isSelect && (getKeyEventType(handler) == 1)) {
                (target as TrailerPlayer).toggleSound()
            }
            isSelect
        }
    }
}
