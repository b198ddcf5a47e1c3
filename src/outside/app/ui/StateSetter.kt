/*
 * Writes the value it receives, or something derived from it, into one mutable state chosen at
 * construction; kind picks the cast and conversion. A few kinds read the state instead: one
 * rotates a layer from it, one calls a stored pointer handler, and one returns a dispose action
 * wrapping it.
 */
package app.ui

import app.runtime.DisposeAction
import geometry.PointerEvent
import graphics.GraphicsLayerScope
import layout.LayoutCoordinates
import loading.LoadResult
import loading.LoadSuccess
import runtime.MutableState
import selection.Selection
import tv.dorvonor.core.play.PlayerUi
import ui.focus.BooleanFontResult

class StateSetter(
    @JvmField val state: MutableState?,
    @JvmField val kind: Int,
) : Function1<Any?, Any> {
    /**
     * Every branch except 16 requires a non-null state and throws NullPointerException otherwise.
     * Kinds 0 to 13, and any kind not listed, store a Boolean.
     */
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> state!!.value = (value as Boolean)
            1 -> state!!.value = (value as Boolean)
            2 -> state!!.value = (value as Boolean)
            3 -> state!!.value = (value as Boolean)
            4 -> state!!.value = (value as Boolean)
            5 -> state!!.value = (value as Boolean)
            6 -> state!!.value = (value as Boolean)
            7 -> state!!.value = (value as Boolean)
            8 -> state!!.value = (value as Boolean)
            9 -> state!!.value = (value as Boolean)
            10 -> state!!.value = (value as Boolean)
            11 -> state!!.value = (value as Boolean)
            12 -> state!!.value = (value as Boolean)
            13 -> state!!.value = (value as Boolean)
            // True in the state rotates the layer 180 degrees; false gives 0.
            14 -> (value as GraphicsLayerScope).setRotationZ(if (state!!.value as Boolean) 180f else 0f)
            // A confirm selection stores its confirm option; any other selection stores its grant
            // option.
            15 -> state!!.value = (value as Selection).let { if (it.isConfirm) it.confirmOption else it.grantOption }
            16 -> {
                val list = value as List<*>
                // This is the only branch that tolerates a null state, in which case the list is
                // dropped.
                if (state != null) {
                    state.value = list
                }
            }
            // This is the only branch that returns something other than Unit.
            17 -> return DisposeAction(5, state)
            18 -> {
                val event = value as PointerEvent
                (state!!.value as Function1<PointerEvent, Unit>).invoke(event)
            }
            19 -> {
                val result = value as LoadResult
                // Only a success writes true. Other results leave the state as it was, so this
                // branch never resets it to false.
                if (result is LoadSuccess<*>) {
                    state!!.value = true
                }
            }
            20 -> state!!.value = value as LayoutCoordinates
            21 -> state!!.value = value as LayoutCoordinates
            22 -> state!!.value = value as LayoutCoordinates
            23 -> state!!.value = value as String
            24 -> state!!.value = value as PlayerUi
            25 -> state!!.value = (value as BooleanFontResult).flag
            26 -> state!!.value = (value as BooleanFontResult).flag
            27 -> state!!.value = (value as BooleanFontResult).flag
            28 -> state!!.value = (value as BooleanFontResult).flag
            else -> state!!.value = (value as Boolean)
        }
        return Unit
    }
}
