/*
 * Packs many two-argument functions into one class and picks the behaviour by [kind] on every
 * call. Depending on the branch, the arguments are read as a composer and changed flags for
 * composable calls, as a running value and a CoroutineContext.Element for folds over a context, or
 * as a value to turn into a saveable form. Each branch casts its arguments, so a caller must pass
 * the types its kind expects. Any kind without its own branch reads second as z2.s_2.
 */
package app.browse

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.updateChangedFlags
import app.screens.LibraryBanner
import app.screens.LibraryComposables
import app.screens.LibraryFooter
import app.ui.Dimens
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import tv.dorvonor.core.net.Trailer

/**
 * Two-argument lambdas for item keys, state savers, restart scopes and
 * coroutine context folds, selected by [kind].
 */
class SwitchLambda(val kind: Int) : (Any?, Any?) -> Any? {

    /**
     * The first Int is discarded and only kind selects the branch, so SwitchLambda(5, 3) acts like
     * SwitchLambda(3).
     */
    constructor(ignored: Int, kind: Int) : this(kind)

    override fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            2 -> (first as Int) + 1
            3 -> {
                val composer = first as u0.e0_2
                // Kinds 3 to 7 and 16 draw with the composer from first, ignore second and return
                // Unit; each passes updateChangedFlags(1) except kind 6, which passes
                // updateChangedFlags(7).
                LibraryBanner.Banner(updateChangedFlags(1), composer)
                Unit
            }
            4 -> {
                val composer = first as u0.e0_2
                LibraryComposables.Loading(updateChangedFlags(1), composer)
                Unit
            }
            5 -> {
                val composer = first as u0.e0_2
                LibraryComposables.Skeleton(updateChangedFlags(1), composer)
                Unit
            }
            6 -> {
                val composer = first as u0.e0_2
                LibraryComposables.Placeholder(updateChangedFlags(7), composer)
                Unit
            }
            7 -> {
                val composer = first as u0.e0_2
                LibraryFooter.Footer(updateChangedFlags(1), composer)
                Unit
            }
            8 -> {
                val state = second as d0.b0_2
                a9.l_2.T(arrayOf<Int>(state.e.b.h(), state.e.c.h()))
            }
            9 -> {
                val acc = first as String
                val element = second as CoroutineContext.Element
                // Joins element texts with ", ": starting from an empty string, element A gives
                // "A", and then B gives "A, B".
                if (acc.length == 0) element.toString() else "$acc, $element"
            }
            10 -> {
                val acc = first as CoroutineContext
                val element = second as CoroutineContext.Element
                var result: CoroutineContext = element
                // The element's key is removed from the accumulated context first, so an element
                // with the same key is replaced rather than kept twice; if nothing else remains,
                // the result is the element alone.
                val removed = acc.minusKey(element.key)
                val empty = EmptyCoroutineContext
                if (removed !== empty) {
                    val interceptorKey = ContinuationInterceptor.Key
                    // When the remainder holds a ContinuationInterceptor, it is taken out and
                    // passed as the first argument of the outermost d9.b_2 call, with the element
                    // and any other remainder inside.
                    val interceptor = removed[interceptorKey]
                    if (interceptor == null) {
                        result = d9.b_2(element, removed)
                    } else {
                        val rest = removed.minusKey(interceptorKey)
                        if (rest === empty) {
                            result = d9.b_2(interceptor, result)
                        } else {
                            result = d9.b_2(interceptor, d9.b_2(element, rest))
                        }
                    }
                }
                result
            }
            11 -> {
                var result = first
                val element = second as CoroutineContext.Element
                if (element is u0.k2_2) {
                    // Only u0.k2_2 elements change the result. When first is 0, the element itself
                    // becomes the result; otherwise an Int is incremented, and a non-Int counts as
                    // 1. Example: starting from 0, two such elements give the first element and
                    // then 2.
                    val count = first as? Int
                    val current = count ?: 1
                    result = if (current == 0) element else current + 1
                }
                result
            }
            12 -> {
                val element = second as CoroutineContext.Element
                if (first != null) first else if (element is u0.k2_2) element else null
            }
            13 -> {
                val state = first as da.w_2
                val element = second as CoroutineContext.Element
                if (element is u0.k2_2) {
                    // For each u0.k2_2 element, f(state.a) goes into b and the element into c at
                    // the same index d, and then d moves on; with d = 0, both go to slot 0 and d
                    // becomes 1. Both arrays must have room for every such element.
                    val old = element.f(state.a)
                    val values = state.b
                    val index = state.d
                    values[index] = old
                    val elements = state.c
                    state.d = index + 1
                    elements[index] = element
                }
                state
            }
            14 -> e0.b_2(q4.g_2.b(1))
            15 -> {
                val state = second as e0.w_2
                a9.l_2.T(arrayOf<Int>(state.d.b.h(), state.d.c.h()))
            }
            16 -> {
                val composer = first as u0.e0_2
                e7.a_2.g(updateChangedFlags(1), composer)
                Unit
            }
            17 -> {
                val map = (second as f0.z0_2).b()
                if (map.isEmpty()) null else map
            }
            18 -> {
                val composer = first as u0.e0_2
                val changed = second as Int
                // The first argument is bit 0 of changed, and the second is whether the low two
                // bits differ from 2. For example, changed = 2 gives 0 and false, and only a false
                // return leads to composer.V().
                if (composer.S(changed and 1, (changed and 3) != 2)) {
                    val width = Dimens.scaled(480, composer)
                    b0.p_2.a(
                        v.n_2.f(
                            o1.g_2.b(
                                b0.p1_2.d(b0.p1_2.k(k1.l_2.b, width), Dimens.scaled(56, composer)),
                                h0.e_2.a(Dimens.scaled(16, composer)),
                            ),
                            r1.t_2.c(r1.t_2.c, 0.08f),
                            r1.z_2.b,
                        ),
                        composer,
                        0,
                    )
                } else {
                    composer.V()
                }
                Unit
            }
            19 -> {
                val pair = second as Pair<*, *>
                pair.first
            }
            20 -> {
                val holder = second as h1.e_2
                val saved = holder.i
                val entries = holder.j
                val keys = entries.b
                val values = entries.c
                val metadata = entries.a
                // lastGroup is two less than the metadata length, so with fewer than two words the
                // walk is skipped and saved is returned unchanged, or null if it is empty.
                val lastGroup = metadata.size - 2
                // Walks the occupied slots of the scatter map and keeps only non-empty saved maps.
                if (lastGroup >= 0) {
                    var group = 0
                    while (true) {
                        var word = metadata[group]
                        // Each metadata word holds eight one-byte slot markers, and a group whose
                        // word marks no occupied slot is skipped whole.
                        if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                            // Every group scans 8 slots except the last, which scans 7. For group
                            // 0 with lastGroup 2 the shifted term is 0, giving 8; at group 2 it is
                            // 1, giving 7.
                            val slots = 8 - ((group - lastGroup).inv() ushr 31)
                            for (slot in 0 until slots) {
                                if ((word and 0xffL) < 128L) {
                                    // Slot index is group * 8 + slot; for example, group 1, slot 3
                                    // is entry 11 of keys and values.
                                    val index = (group shl 3) + slot
                                    val key = keys[index]
                                    val map = (values[index] as h1.g_2).b()
                                    // Empty maps are removed from saved rather than stored, so
                                    // this walk adds only non-empty maps.
                                    if (map.isEmpty()) {
                                        saved.remove(key)
                                    } else {
                                        saved.put(key, map)
                                    }
                                }
                                word = word shr 8
                            }
                            // A scan shorter than 8 happens only in the last group, so the walk
                            // ends there.
                            if (slots != 8) {
                                break
                            }
                        }
                        if (group == lastGroup) {
                            break
                        }
                        group++
                    }
                }
                if (saved.isEmpty()) null else saved
            }
            21 -> second
            22 -> {
                val trailer = second as Trailer
                trailer.key
            }
            23 -> {
                val state = second as i0.s1_2
                a9.l_2.T(arrayOf<Any?>(state.a_3.h(), (state.f.value as Orientation) == Orientation.Vertical))
            }
            24 -> (second as v.s1_2).a.h()
            25 -> {
                val scope = first as h1.b_2
                val value = second as v2.g_2
                q4.g_2.m(arrayOf<Any?>(value.j, v2.b0_2.a(value.i, v2.b0_2.a, scope)))
            }
            26 -> (second as g3.l_2).a
            27 -> {
                val point = second as g3.p_2
                q4.g_2.m(arrayOf<Float>(point.a, point.b))
            }
            28 -> {
                val scope = first as h1.b_2
                val range = second as g3.q_2
                val saver = v2.b0_2.v
                q4.g_2.m(
                    arrayOf<Any?>(
                        v2.b0_2.a(h3.o_2(range.a), saver, scope),
                        v2.b0_2.a(h3.o_2(range.b), saver, scope),
                    ),
                )
            }
            else -> (second as z2.s_2).i
        }
    }
}
