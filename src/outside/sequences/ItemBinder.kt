/*
 * Gathers independent companion helpers for item binding: header text, font flags, MIME lookup,
 * duration arithmetic and slot-stack writes. They sit under an abstract class whose subclasses
 * must implement setEnabled. The helpers share no state. Only minusDuration calls another helper,
 * infiniteOf, and only when a subtraction overflows.
 */
package sequences

import android.support.v4.media.session.b_2
import android.webkit.MimeTypeMap
import androidx.compose.runtime.Composable
import app.parse.StringTrim
import app.player.AccountViewModel
import app.player.SignInState
import fonts.FontStyleSpec
import mime.MimeTypes
import ranges.IntRangeUtils
import slots.SlotStack
import support.RuntimeHelpers
import support.UnitConversions
import time.DurationMath
import time.TimeScale
import java.util.Locale

abstract class ItemBinder {
    abstract fun setEnabled(enabled: Boolean)

    // Does nothing by default
    open fun onEnabledChanged(enabled: Boolean) {
    }

    companion object {
        @Composable
        fun AccountStepHeader(viewModel: AccountViewModel, step: SignInState) {
            // simpleName is null for anonymous classes, and in that case the text "Account" is
            // used instead.
            val currentValue: String? = step::class.simpleName
            val simpleName: String = if (currentValue != null) currentValue else "Account"
            b_2.d(simpleName)
        }

        /**
         * Packs two bits: bit 0 is set when weight is at or above BOLD_THRESHOLD, bit 1 when style
         * is 1. For example, style 1 with a bold weight gives 3, and style 0 with a bold weight
         * gives 1.
         */
        fun computeFlags(style: Int, weight: FontStyleSpec): Int {
            val comparison = weight.compareTo(FontStyleSpec.BOLD_THRESHOLD)
            val heavyFlag = if (comparison >= 0) 1 else 0
            val styleFlag = if (style == 1) 1 else 0
            
            return if (styleFlag != 0 && heavyFlag != 0) {
                3
            } else if (heavyFlag != 0) {
                1
            } else {
                if (styleFlag != 0) 2 else 0
            }
        }

        fun guessMimeType(path: String?): String? {
            if (StringTrim.isBlank(path)) {
                return null
            }
            // Drops any fragment after '#' and then any query after '?', then takes the text after
            // the last '/' and after the last '.'. For "clips/show.MP4?t=1#end" this yields "MP4".
            // A name with no dot gives a blank extension and so null.
            val stripped = StringTrim.substringBefore(StringTrim.substringBefore(path, '#'), '?')
            val ext = StringTrim.substringAfterLast('.', StringTrim.substringAfterLast('/', stripped, stripped), "")
            if (StringTrim.isBlank(ext)) {
                return null
            }
            
            // Locale.ROOT keeps lowercasing independent of the device language. The local table is
            // consulted before Android's MimeTypeMap.
            val lowerExt = ext.lowercase(Locale.ROOT)
            val mimeType = MimeTypes.byExtension[lowerExt] as String?
            
            return if (mimeType == null) {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerExt)
            } else {
                mimeType
            }
        }

        fun infiniteOf(value: Long): Long {
            return if (value < 0L) {
                DurationMath.NEG_INFINITE
            } else {
                DurationMath.INFINITE
            }
        }

        fun createCoroutine(block: Function2<Any?, Any?, Any?>): CoroutineHolder {
            val holder = CoroutineHolder()
            // The holder is passed as both of the first two arguments and keeps the returned
            // continuation.
            holder.continuation = IntRangeUtils.createContinuation(holder, holder, block)
            return holder
        }

        fun minusDuration(first: Long, second: Long, unit: TimeScale): Long {
            val diff = first - second
            // This is true only when first - second overflowed, meaning the result's sign differs
            // from first and matches second. For example, Long.MAX_VALUE minus -1 wraps to
            // Long.MIN_VALUE and takes this branch.
            if (((diff xor first) and (diff xor second).inv()) < 0L) {
                val millis = TimeScale.MILLISECONDS
                // For units finer than milliseconds, each operand is split into whole milliseconds
                // and a remainder in unit, and the two differences are taken separately. The
                // resulting durations are then combined according to the lowest bit of each.
                if (unit.compareTo(millis) < 0) {
                    val unitsPerMilli = UnitConversions.convert(1L, millis, unit)
                    val millisDiff = first / unitsPerMilli - second / unitsPerMilli
                    val remainderDiff = first % unitsPerMilli - second % unitsPerMilli
                    val millisPart = RuntimeHelpers.toDuration(millisDiff, millis)
                    val unitPart = RuntimeHelpers.toDuration(remainderDiff, unit)
                    val millisFlag = ((millisPart.toInt()) and 1)
                    val unitFlag = ((unitPart.toInt()) and 1)
                    return if (millisFlag == unitFlag) {
                        if (millisFlag == 0) {
                            val result = (millisPart shr 1) + (unitPart shr 1)
                            // When the halved sum is within this range, it is shifted back left by
                            // one bit. Otherwise it is divided by 1_000_000 and rebuilt through
                            // durationOfMillis.
                            if (result in -4611686018426999999..4611686018426999999) {
                                result shl 1
                            } else {
                                RuntimeHelpers.durationOfMillis(result / 1_000_000)
                            }
                        } else {
                            val result = RuntimeHelpers.addRaw(millisPart shr 1, unitPart shr 1)
                            if (result == 9223372036854759646L) {
                                throw IllegalArgumentException("Summing infinite durations of different signs yields an undefined result.")
                            }
                            if (result == 4611686018427387903L || result == -4611686018427387903L) {
                                RuntimeHelpers.durationOfMillis(result)
                            } else if (result in -4611686018426..4611686018426) {
                                result * 1_000_000 shl 1
                            } else {
                                RuntimeHelpers.durationOfMillis(IntRangeUtils.coerceIn(result, -4611686018427387903L, 4611686018427387903L))
                            }
                        }
                    } else if (millisFlag == 1) {
                        DurationMath.addMixed(millisPart shr 1, unitPart shr 1)
                    } else {
                        DurationMath.addMixed(unitPart shr 1, millisPart shr 1)
                    }
                } else {
                    // For millisecond or coarser units, the result is infiniteOf(diff) with its
                    // bits above the lowest negated and its lowest bit kept.
                    val infinite = infiniteOf(diff)
                    return ((-(infinite shr 1)) shl 1) + ((infinite.toInt()) and 1)
                }
            }
            return RuntimeHelpers.toDuration(diff, unit)
        }

        fun setStackValue(stack: SlotStack, index: Int, value: Any?) {
            // Indexes from the start of the top operation's object slots. With objectCount 10 and
            // a top op of 3 slots, index 1 writes slot 8. opCount must be at least 1.
            stack.objects[(stack.objectCount - stack.ops[stack.opCount - 1].objectSlots) + index] = value
        }

        fun setStackValues(stack: SlotStack, index: Int, value: Any?, index2: Int, value2: Any?) {
            val base = stack.objectCount - stack.ops[stack.opCount - 1].objectSlots
            stack.objects[index + base] = value
            stack.objects[base + index2] = value2
        }

        fun toDoubleValue(l: Long): Double {
            // Reads l as unsigned. The upper 53 bits convert exactly and are scaled by 2048, then
            // the low 11 bits are added, so -1 gives about 1.8446744073709552E19.
            return ((l ushr 11).toDouble() * 2048) + (l and 2047)
        }
    }
}
