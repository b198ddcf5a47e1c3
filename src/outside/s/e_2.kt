/*
 * Three-argument function, run with a scope, a composer and change bits, that sets up content for
 * key k. It caches an effect built from j, k and l and registers it with the scope through
 * u0.p_2.e. It then stores the scope's a field under k in l's map c, and calls va.a_2.a.e with k
 * and a holder kept in a cache slot.
 */
package s

import kotlin.jvm.internal.Lambda

class e_2(
    @JvmField val j: i1.s_2,
    @JvmField val k: Any?,
    @JvmField val l: r_2,
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val scope = p1 as v_2
        val composer = p2 as u0.e0_2
        var changed = (p3 as Number).toInt()
        // The scope is checked here only when bits 2 and 4 (mask 6) are both clear; bit 8 selects
        // composer.h over composer.f, and the result sets bit 4 for changed or bit 2 for
        // unchanged.
        if ((changed and 6) == 0) {
            // Records whether the scope argument changed
            val scopeChanged = if ((changed and 8) == 0) composer.f(scope) else composer.h(scope)
            changed = changed or (if (scopeChanged) 4 else 2)
        }
        // 0x13 keeps bits 1, 2 and 16; the second argument is false only when exactly 2 and 16
        // remain, for example changed = 18.
        if (composer.S(changed and 1, (changed and 0x13) != 18)) {
            val states = this.j
            val statesChanged = composer.f(states)
            val key = this.k
            // `or` runs every check, so the effect is rebuilt when states, key or contentScope
            // changes.
            val keyChanged = statesChanged or composer.h(key)
            val contentScope = this.l
            val invalid = keyChanged or composer.h(contentScope)
            var effect = composer.P()
            val empty = u0.j_2.a
            if (invalid || effect === empty) {
                effect = k3.f_2(states, key, contentScope, 3)
                composer.l0(effect)
            }
            u0.p_2.e(scope, effect as (Any?) -> Any?, composer)
            val scopeMap: q.j0_2 = contentScope.c
            // The cast needs scope to be an AnimatedVisibilityScopeImpl, else ClassCastException;
            // its a field is stored under key through m.
            scopeMap.m(key, (scope as AnimatedVisibilityScopeImpl).a)
            var holderCached = composer.P()
            // The holder is created only when the slot is empty, so one l_2 stays with this call
            // across passes.
            if (holderCached === empty) {
                holderCached = l_2()
                composer.l0(holderCached)
            }
            val holder = holderCached as l_2
            va.a_2.a.e(holder, key, composer, 0)
        } else {
            composer.V()
        }
        return Unit
    }
}
