/*
 * Two-argument function that ignores its int argument and calls i_2.a with its six stored fields,
 * the composer, and a flag from u0.p_2.E(1794057).
 */
package s

import kotlin.jvm.internal.Lambda

class c_2(
    @JvmField val j: Any?,
    @JvmField val k: k1.o_2,
    @JvmField val l: (Any?) -> Any?,
    @JvmField val m: k1.c_2,
    @JvmField val n: String,
    @JvmField val o: (Any?) -> Any?,
    i: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as u0.e0_2
        (p2 as Number).toInt()
        val changed = u0.p_2.E(1794057)
        i_2.a(j, k, l, m, n, o, composer, changed)
        return Unit
    }
}
