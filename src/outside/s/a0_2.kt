/*
 * Two-argument function object that ignores its int argument and passes its stored fields and the
 * composer to u_2.b when j is 0, or to u_2.c for any other j. Each branch casts p to what its
 * target takes, a String label or a one-argument function, so a mismatched p fails with
 * ClassCastException.
 */
package s

import kotlin.jvm.internal.Lambda
import t.y0_2
import t.z0_2

class a0_2(
    @JvmField val o: Any?,
    @JvmField val k: k1.o_2,
    @JvmField val l: z0_2,
    @JvmField val p: Any?,
    @JvmField val m: e1.f_2,
    @JvmField val n: Int,
    @JvmField val j: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (j) {
            0 -> {
                val composer = p1 as u0.e0_2
                (p2 as Number).toInt()
                val label = p as String
                // n with its lowest bit forced on goes through u0.p_2.E before being passed along.
                val changed = u0.p_2.E(n or 1)
                u_2.b(o, k, l, label, m, composer, changed)
                return Unit
            }

            else -> {
                val composer = p1 as u0.e0_2
                (p2 as Number).toInt()
                val transition = o as y0_2
                val contentKey = p as (Any?) -> Any?
                val changed = u0.p_2.E(n or 1)
                u_2.c(transition, k, l, contentKey, m, composer, changed)
                return Unit
            }
        }
    }
}
