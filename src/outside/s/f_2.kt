/*
 * Two-argument function that prepares the child for state key k_2 inside transition j and passes
 * it to u_2.a. From l applied to m it derives the transform and an exit for this key. It also
 * derives a child data object marking whether k_2 is the current target, and a layout modifier
 * built from the transform. These go to u_2.a along with a visibility function, a finish function
 * and content e_2. Each result lives in a composer.P() slot and is rebuilt only on the change
 * noted at it, or when the slot holds the empty marker.
 */
package s

import kotlin.jvm.internal.Lambda
import t.y0_2
import u0.d1_2

class f_2(
    @JvmField val j: y0_2,
    @JvmField val k_2: Any?,
    @JvmField val l: (Any?) -> Any?,
    @JvmField val m: r_2,
    @JvmField val n: i1.s_2,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as u0.e0_2
        val changed = (p2 as Number).toInt()
        if (composer.S(changed and 1, (changed and 3) != 2)) {
            var transformCached = composer.P()
            val transitionSpec = this.l
            val contentScope = this.m
            val empty = u0.j_2.a
            // The transform is computed on the first pass only and is not refreshed afterwards; it
            // supplies enter and the layout below.
            if (transformCached === empty) {
                transformCached = transitionSpec.invoke(contentScope) as z_2
                composer.l0(transformCached)
            }
            val contentTransform = transformCached as z_2
            val transition = this.j
            val segment: t.s0_2 = transition.f()
            val targetState: d1_2 = transition.d
            val segmentTarget = segment.b()
            val stateKey = this.k_2
            // composer.g compares the "segment target equals k_2" result with the last pass, so
            // the exit is rebuilt only when that match flips.
            val targetChanged = composer.g(segmentTarget == stateKey)
            var exitCached = composer.P()
            if (targetChanged || exitCached === empty) {
                // Example: while the segment targets A with k_2 = A, exit is o0_2.b; once the
                // target becomes B, l is invoked again and its b exit is used.
                exitCached = if (transition.f().b() == stateKey) o0_2.b else (transitionSpec.invoke(contentScope) as z_2).b
                composer.l0(exitCached)
            }
            val exit = exitCached as o0_2
            var childDataCached = composer.P()
            if (childDataCached === empty) {
                // Built once with the match seen at first use; the assignment below refreshes its
                // b value on every pass.
                childDataCached = m_2(stateKey == targetState.value)
                composer.l0(childDataCached)
            }
            val childData = childDataCached as m_2
            val enter: n0_2 = contentTransform.a
            val transformChanged = composer.h(contentTransform)
            var layoutCached = composer.P()
            if (transformChanged || layoutCached === empty) {
                // d_2 measures and places using this transform, and is rebuilt when composer.h
                // reports the transform changed.
                layoutCached = d_2(contentTransform)
                composer.l0(layoutCached)
            }
            val layoutModifier: k1.o_2 = i2.b0_2.i(layoutCached as Function3<Any?, Any?, Any?, Any?>)
            val isTarget = stateKey == targetState.value
            childData.b.value = isTarget
            val modifier = layoutModifier.f(childData)
            val keyChanged = composer.h(stateKey)
            var visibleCached = composer.P()
            if (keyChanged || visibleCached === empty) {
                // e2.e0_2 with 18 and k_2 is cached per key and becomes the visible function.
                visibleCached = e2.e0_2(18, stateKey)
                composer.l0(visibleCached)
            }
            val visible = visibleCached as (Any?) -> Any?
            val exitChanged = composer.f(exit)
            var finishedCached = composer.P()
            if (exitChanged || finishedCached === empty) {
                // i2.y with 7 and exit is rebuilt when exit changes and becomes the finished
                // function.
                finishedCached = i2.y(7, exit)
                composer.l0(finishedCached)
            }
            // Content e_2 receives n, k_2 and m and is wrapped by e1.k.d with the constant
            // -143346359; the final argument is a constant flag.
            u_2.a(
                transition,
                visible,
                modifier,
                enter,
                exit,
                finishedCached as Function2<Any?, Any?, Any?>,
                e1.k.d(-143346359, e_2(n, stateKey, contentScope), composer),
                composer,
                12582912,
            )
        } else {
            // When composer.S returns false, nothing is recomputed and composer.V() is called
            // instead.
            composer.V()
        }
        return Unit
    }
}
