/*
 * A function object whose selector, fixed at construction, picks one conversion that every call
 * then applies to its argument. Several branches only cast the argument and return Unit or a
 * constant. The others convert in both directions between geometry or unit types and the animation
 * vectors Vector1, Vector2 and Vector4, packing or unpacking two 32-bit halves of a Long. An
 * argument of the wrong type makes the cast throw ClassCastException.
 */
package app.account

import animation.AnimationScope
import animation.Vector1
import animation.Vector2
import animation.Vector4
import core.Item
import geometry.Bounds
import geometry.Extent
import geometry.Position
import layout.Element
import play.RoomPerson
import semantics.SemanticsKeys
import semantics.SemanticsReceiver
import unit.Dimension
import unit.DimensionPair
import unit.IntExtent
import unit.IntPosition

// Packed pairs keep the first value in the high 32 bits and the second in the low 32 bits.
class ValueConverter(private val selector: Int) : (Any) -> Any {
    /**
     * Any selector outside 0 to 28, including negatives, reaches the final branch, which casts to
     * Vector1 and returns its Float value.
     */
    override operator fun invoke(p1: Any): Any =
        when (selector) {
            // Selectors 0, 3, 4, 5, 6, 10 and 11 only check the argument's type and return Unit.
            0 -> {
                p1 as String
                Unit
            }

            // True only for zero, so 0 gives true and 5 gives false.
            1 ->
                (p1 as Int) == 0

            2 ->
                p1 as Int

            3 -> {
                p1 as Throwable
                Unit
            }

            4 -> {
                p1 as Throwable
                Unit
            }

            5 -> {
                p1 as List<*>
                Unit
            }

            6 -> {
                p1 as Item
                Unit
            }

            // Returns true for any Element.
            7 -> {
                p1 as Element
                true
            }

            8 ->
                (p1 as RoomPerson).run {
                    // Appends a space and a star only when host is true, so name "A" with host
                    // true gives "A ★".
                    name + if (host) " \u2605" else ""
                }

            9 -> {
                (p1 as SemanticsReceiver).set(SemanticsKeys.Flag, true)
                Unit
            }

            10 -> {
                p1 as SemanticsReceiver
                Unit
            }

            11 -> {
                p1 as AnimationScope
                Unit
            }

            12 ->
                Vector1(p1 as Float)

            // Int to Float conversion can lose precision above 2^24 in magnitude.
            13 ->
                Vector1((p1 as Int).toFloat())

            // toInt truncates toward zero, so 2.9f gives 2 and -2.9f gives -2.
            14 ->
                (p1 as Vector1).value.toInt()

            15 ->
                (p1 as Dimension).run {
                    Vector1(value)
                }

            16 ->
                (p1 as Vector1).value.run {
                    Dimension(this)
                }

            17 ->
                (p1 as DimensionPair).run {
                    // The high and low halves are read back as raw Float bits, so packed
                    // 0x3F80000040000000 gives (1.0f, 2.0f).
                    Vector2(
                        Float.fromBits((packedValue shr 32).toInt()),
                        Float.fromBits((packedValue and 0xffffffffL).toInt())
                    )
                }

            18 ->
                (p1 as Vector2).run {
                    // Masking v2's bits stops sign extension from overwriting the high half. For
                    // example, -1.0f has bits 0xBF800000, toLong gives 0xFFFFFFFFBF800000, and the
                    // mask keeps 0xBF800000.
                    DimensionPair(
                        v1.toRawBits().toLong().shl(32) or (v2.toRawBits()
                            .toLong() and 0xffffffffL)
                    )
                }

            19 ->
                (p1 as Extent).run {
                    Vector2(
                        Float.fromBits((packedValue shr 32).toInt()),
                        Float.fromBits((packedValue and 0xffffffffL).toInt())
                    )
                }

            20 ->
                (p1 as Vector2).run {
                    Extent(
                        v1.toRawBits().toLong().shl(32) or (v2.toRawBits()
                            .toLong() and 0xffffffffL)
                    )
                }

            21 ->
                (p1 as Position).run {
                    Vector2(
                        Float.fromBits((packedValue shr 32).toInt()),
                        Float.fromBits((packedValue and 0xffffffffL).toInt())
                    )
                }

            22 ->
                (p1 as Vector2).run {
                    Position(
                        v1.toRawBits().toLong().shl(32) or (v2.toRawBits()
                            .toLong() and 0xffffffffL)
                    )
                }

            23 ->
                (p1 as IntPosition).run {
                    // Integer halves become Floats, and toInt on the low half restores its sign,
                    // so 0xFFFFFFFF gives -1.0f.
                    Vector2(
                        (packedValue shr 32).toInt().toFloat(),
                        (packedValue and 0xffffffffL).toInt().toFloat()
                    )
                }

            24 ->
                (p1 as Vector2).run {
                    // Math.round rounds half up, so 2.5f gives 3 and -2.5f gives -2, before the
                    // results are packed like the Float cases.
                    IntPosition(
                        Math.round(v1).toLong().shl(32) or (Math.round(
                            v2
                        ).toLong() and 0xffffffffL)
                    )
                }

            25 ->
                (p1 as IntExtent).run {
                    Vector2(
                        (packedValue shr 32).toInt().toFloat(),
                        (packedValue and 0xffffffffL).toInt().toFloat()
                    )
                }

            26 ->
                (p1 as Vector2).run {
                    // Negative components are clamped to zero.
                    val first = Math.round(v1).coerceAtLeast(0)
                    val second = Math.round(v2).coerceAtLeast(0)
                    // The operands are or-ed in a different order, but the layout matches selector
                    // 24. For example, (-3.2f, 4.6f) gives 0 and 5, packed as 0x0000000000000005.
                    IntExtent(
                        (second.toLong() and 0xffffffffL) or (first.toLong() shl 32)
                    )
                }

            27 ->
                (p1 as Bounds).run {
                    // Uses left, top, right, bottom order, and selector 28 maps v1 to v4 back in
                    // that same order.
                    Vector4(left, top, right, bottom)
                }

            28 ->
                (p1 as Vector4).run {
                    Bounds(v1, v2, v3, v4)
                }

            else ->
                (p1 as Vector1).value
        }
}
