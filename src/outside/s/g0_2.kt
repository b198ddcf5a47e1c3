/*
 * Function of one argument whose behaviour is chosen by j, reading enter data k and exit data l.
 * Branches 0 and 2 take a t.s0_2 segment and return a spec, either j0_2.b or one taken from k or
 * l. Branches 1 and 3 take a d0_2 value and return a float.
 */
package s

import kotlin.jvm.internal.Lambda

class g0_2(
    @JvmField val k: n0_2,
    @JvmField val l: o0_2,
    @JvmField val j: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (j) {
            0 -> {
                val segment = p1 as t.s0_2
                val preEnter = d0_2.PreEnter
                val visible = d0_2.Visible
                // PreEnter to Visible uses k.a.a's a when k.a.a is non-null, and Visible to
                // PostExit does the same with l.a.a. Any other segment, or a null, falls back to
                // j0_2.b.
                val spec: Any?
                if (segment.c(preEnter, visible)) {
                    val enterData = k.a.a
                    spec = if (enterData != null) enterData.a else j0_2.b
                } else if (segment.c(visible, d0_2.PostExit)) {
                    val exitData = l.a.a
                    spec = if (exitData != null) exitData.a else j0_2.b
                } else {
                    spec = j0_2.b
                }
                return spec
            }

            1 -> {
                val ordinal = (p1 as d0_2).ordinal
                var alpha = 0.0f
                // Ordinal 0 gives 1.0f only when k.a.a is null, ordinal 1 always gives 1.0f, and
                // ordinal 2 gives 1.0f only when l.a.a is null. Example: with k.a.a non-null,
                // ordinal 0 yields 0.0f; an ordinal above 2 throws NoWhenBranchMatchedException.
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw NoWhenBranchMatchedException()
                        }
                        if (l.a.a == null) {
                            alpha = 1.0f
                        }
                    } else {
                        alpha = 1.0f
                    }
                } else if (k.a.a == null) {
                    alpha = 1.0f
                }
                return alpha
            }

            2 -> {
                val segment = p1 as t.s0_2
                val preEnter = d0_2.PreEnter
                val visible = d0_2.Visible
                val spec: t.i0_2
                // Every path here returns j0_2.b, whatever the segment.
                if (segment.c(preEnter, visible)) {
                    spec = j0_2.b
                } else if (segment.c(visible, d0_2.PostExit)) {
                    val exitData = l.a
                    spec = j0_2.b
                } else {
                    spec = j0_2.b
                }
                return spec
            }

            else -> {
                val ordinal = (p1 as d0_2).ordinal
                // Ordinals 0 to 2 all return 1.0f; a larger ordinal throws
                // NoWhenBranchMatchedException.
                if (ordinal != 0 && ordinal != 1) {
                    if (ordinal != 2) {
                        throw NoWhenBranchMatchedException()
                    }
                    val exitData = l.a
                }
                return 1.0f
            }
        }
    }
}
