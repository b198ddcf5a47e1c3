/*
 * Two-argument function that takes a composer and change bits, emits one node, and invokes content
 * m for key l inside it. It reads the initial state, target state and segment of transition j. It
 * turns each state into 1.0f or 0.0f by comparing it with l, and keeps one t.u0_2 per transition.
 * Each cached value follows one rule: reuse composer.P() unless composer.f reports a change or the
 * slot holds the empty marker u0.j_2.a, then rebuild it and store it with l0.
 */
package s

import kotlin.jvm.internal.Lambda
import t.a1_2
import t.y0_2
import t.z0_2
import u0.h1_2
import u0.h2_2

class c0_2(
    @JvmField val j: y0_2,
    @JvmField val k: z0_2,
    @JvmField val l: Any?,
    @JvmField val m: e1.f_2,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as u0.e0_2
        val changed = (p2 as Number).toInt()
        // Work runs only when composer.S agrees; changed = 2 asks S(0, false), changed = 3 asks
        // S(1, true), and a false answer leads to composer.V().
        if (composer.S(changed and 1, (changed and 3) != 2)) {
            val converter: a1_2 = t.d_2.j
            val transition = j
            val seeking = transition.g()
            val empty = u0.j_2.a
            // When transition.g() is false the initial state is cached per transition; when it is
            // true the state is read from transition.c() on every pass.
            val initialState: Any?
            if (!seeking) {
                composer.a0(1666573488)
                val invalid = composer.f(transition)
                var cached = composer.P()
                if (invalid || cached === empty) {
                    // Reads the current state without recording the read in the snapshot
                    val snapshot = i1.t_2.e()
                    val readObserver = if (snapshot != null) snapshot.e() else null
                    val previous = i1.t_2.h(snapshot)
                    try {
                        cached = transition.c()
                    } finally {
                        i1.t_2.k(snapshot, previous, readObserver)
                    }
                    composer.l0(cached)
                }
                composer.p(false)
                initialState = cached
            } else {
                composer.a0(1666827533)
                composer.p(false)
                initialState = transition.c()
            }
            composer.a0(1378811975)
            val key = l
            // Example: with l = "A", an initial state equal to "A" gives 1.0f and any other state
            // gives 0.0f.
            val initialAlpha = if (initialState == key) 1.0f else 0.0f
            composer.p(false)
            val targetInvalid = composer.f(transition)
            var targetCached = composer.P()
            if (targetInvalid || targetCached === empty) {
                // Only the wrapper made by u0.p_2.p around b0_2 with selector 0 is cached; its
                // value is read again on every pass.
                targetCached = u0.p_2.p(b0_2(transition, 0))
                composer.l0(targetCached)
            }
            val targetState = (targetCached as h2_2).value
            composer.a0(1378811975)
            val targetAlpha = if (targetState == key) 1.0f else 0.0f
            composer.p(false)
            val segmentInvalid = composer.f(transition)
            var segmentCached = composer.P()
            if (segmentInvalid || segmentCached === empty) {
                // Same wrapper with selector 1; its value must be a t.s0_2 or the cast below
                // throws.
                segmentCached = u0.p_2.p(b0_2(transition, 1))
                composer.l0(segmentCached)
            }
            val segment = (segmentCached as h2_2).value as t.s0_2
            composer.a0(955869654)
            composer.p(false)
            val animationInvalid = composer.f(transition)
            var animationCached = composer.P()
            // The t.u0_2 is created once per transition, starting from initialAlpha; later passes
            // only pass targetAlpha to t.d_2.b.
            if (animationInvalid || animationCached === empty) {
                val snapshot = i1.t_2.e()
                val readObserver = if (snapshot != null) snapshot.e() else null
                val previous = i1.t_2.h(snapshot)
                val created = try {
                    // The converter's a function maps targetAlpha to a t.o_2, and d() is called on
                    // it before it goes into the new t.u0_2.
                    val vector = converter.a.invoke(targetAlpha) as t.o_2
                    vector.d()
                    t.u0_2(transition, initialAlpha, vector, converter)
                } finally {
                    i1.t_2.k(snapshot, previous, readObserver)
                }
                composer.l0(created)
                animationCached = created
            }
            val animation = animationCached as t.u0_2
            t.d_2.b(transition, animation, initialAlpha, targetAlpha, k, composer, 0)
            // `or` runs both composer.f calls on every pass, so the block is rebuilt when either
            // the transition or the animation changes.
            val disposeInvalid = composer.f(transition) or composer.f(animation)
            var disposeCached = composer.P()
            if (disposeInvalid || disposeCached === empty) {
                disposeCached = ab.j_2(23, transition, animation)
                composer.l0(disposeCached)
            }
            u0.p_2.e(animation, disposeCached as (Any?) -> Any?, composer)
            // The e2.e0_2 block is rebuilt only when the animation changes, and r1.z_2.k applies
            // it to k1.l_2.b to form the modifier.
            val alphaInvalid = composer.f(animation)
            var alphaCached = composer.P()
            if (alphaInvalid || alphaCached === empty) {
                alphaCached = e2.e0_2(21, animation)
                composer.l0(alphaCached)
            }
            val alphaBlock = alphaCached as (Any?) -> Any?
            val modifier = r1.z_2.k(k1.l_2.b, alphaBlock)
            val measurePolicy = b0.p_2.d(k1.b_2.i, false)
            val keyHash = composer.T.hashCode()
            val locals: h1_2 = composer.l()
            val materialized = k1.a_2.c(modifier, composer)
            val factory: k2.f_2 = k2.g_2.b
            // e0 opens the node, then k(factory) runs when composer.S is true, else o0. The
            // measure policy, locals, key hash and modifier are then written through the k2.g_2
            // setters, and p(true) closes the node after m.
            composer.e0()
            if (composer.S) {
                composer.k(factory)
            } else {
                composer.o0()
            }
            u0.p_2.C(measurePolicy, k2.g_2.f, composer)
            u0.p_2.C(locals, k2.g_2.e, composer)
            u0.p_2.t(composer, keyHash, k2.g_2.g)
            u0.p_2.y(composer, k2.g_2.h)
            u0.p_2.C(materialized, k2.g_2.d, composer)
            // m receives the same key l that the alpha values were compared against.
            m.b(key, composer, 0)
            composer.p(true)
        } else {
            // The skip path: composer.V() is called and nothing above is recomputed.
            composer.V()
        }
        return Unit
    }
}
