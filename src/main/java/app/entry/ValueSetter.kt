/*
 * Writes an incoming value into one Compose state according to kind. Kind 3 instead calls the
 * stored value as a function and returns its result as a Float. The text kinds cut their input to
 * a fixed length, and any other kind expects a Boolean.
 */
package app.entry

import androidx.compose.runtime.MutableState

internal class ValueSetter(
    private val target: MutableState<Any?>,
    private val kind: Int,
) : (Any?) -> Any {
    private val maxDigits = 6

    override fun invoke(value: Any?): Any {
        when (kind) {
            3 -> {
                @Suppress("UNCHECKED_CAST")
                return ((target.value as (Float) -> Number).invoke(value as Float)).toFloat()
            }
            6 -> {
                // Filters before cutting, so "12-3456789" keeps "123456789" and then stores
                // "123456".
                val digits = (value as String).filter { it.isDigit() }
                target.value = digits.take(maxDigits)
                return Unit
            }
            7 -> {
                target.value = (value as String).take(40)
                return Unit
            }
            8 -> {
                target.value = (value as String).take(254)
                return Unit
            }
            9 -> {
                target.value = (value as String).take(256)
                return Unit
            }
            else -> {
                target.value = value as Boolean
                return Unit
            }
        }
    }
}
