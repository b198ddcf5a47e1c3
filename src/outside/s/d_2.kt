/*
 * Three-argument function that measures p2 with the a field of p3. It then gives the placeable's i
 * and j to scope.x as width and height, together with a placement block built from the placeable
 * and j.
 */
package s

import i2.d1_2
import kotlin.jvm.internal.Lambda

class d_2(
    @JvmField val j: z_2,
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val scope = p1 as i2.r0_2
        val placeable: d1_2 = (p2 as i2.o0_2).w((p3 as h3.a_2).a)
        val width = placeable.i
        val height = placeable.j
        val placement = e2.d0_2(11, placeable, this.j)
        return scope.x(width, height, a9.u_2.i, placement)
    }
}
