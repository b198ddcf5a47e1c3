/*
 * Handles dispatcher kinds 1, 2, 3 and 17 with the same cast-then-act shape, but kinds 1, 2 and 17
 * return a computed value, and kind 1 can return null. Kind 1 works on an Android View and
 * branches on the platform SDK level. Kind 3 reads the focus owner's current target, updates node
 * states through packed slot scans and an outward walk of ancestors, then runs its closing calls
 * and sets manager.e to false. Any other kind does nothing and returns Unit.
 */
package app.screens

import android.os.Build
import android.view.View
import android.view.contentcapture.ContentCaptureSession

// What stays out of this file (the rest is in src/main/java/app/screens/ActionDispatcher.kt): its
// Compose ui kinds below; see the README.
/** Zero-argument callback that runs the action selected by [action] on [owner]. */
class ActionDispatcher(
    private val owner: Any?,
    private val action: Int,
) : () -> Any? {
    override operator fun invoke(): Any? {
        val owner = this.owner
        when (action) {
            1 -> {
                val v: View = owner as View
                val sdk = Build.VERSION.SDK_INT
                // The API 30 step runs first; from API 29 a non-null session yields the return
                // value, otherwise null is returned, as it is below 29.
                if (sdk >= 30) {
                    a4.a_2.f(v)
                }
                if (sdk >= 29) {
                    val s: ContentCaptureSession? = o2.a_2.a(v)
                    if (s != null) return u6.h0_2(18, s, v)
                }
                return null
            }
            2 -> return (owner as p0.d_2).K()
            3 -> {
                // Focus invalidation: push the new focus state to the pending event nodes.
                val manager = owner as p1.i_2
                val c = manager.c
                val d = manager.d
                val focusOwner = manager.a
                val target = focusOwner.f()
                // With no target, every element found by the scan below is set to Inactive.
                if (target == null) {
                    val elements = d.b
                    val metadata = d.a
                    // last is size minus 2, so with two or more words every word but the final one
                    // is scanned, and with fewer nothing runs.
                    val last = metadata.size - 2
                    if (last >= 0) {
                        var i = 0
                        while (true) {
                            var slot = metadata[i]
                            // Each 64-bit word holds eight one-byte slots; a word is skipped only
                            // when all its bytes fit the high-bit pattern, and a byte below 128
                            // marks element (i shl 3) + j, so word 2, byte 5 is element 21.
                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // count is 8 for words before last and 7 for last itself: with i
                                // equal to last, 0.inv() is -1 and ushr 31 gives 1, and the break
                                // below then ends the scan.
                                val count = 8 - ((i - last).inv() ushr 31)
                                for (j in 0 until count) {
                                    if ((slot and 0xffL) < 128L) {
                                        (elements[(i shl 3) + j] as p1.g_2).U(p1.f0_2.Inactive)
                                    }
                                    // The shift brings the next slot's byte into the low eight
                                    // bits.
                                    slot = slot shr 8
                                }
                                if (count != 8) break
                            }
                            if (i == last) break
                            i++
                        }
                    }
                } else if (target.v_3) {
                    if (c.c(target)) {
                        target.P0()
                    }
                    val state = target.O0()
                    if (!target.i.v_3) {
                        h2.a_2.b("visitAncestors called on an unattached node")
                    }
                    var node: k1.n_2? = target.i
                    var layoutNode: k2.g0_2? = k2.l_2.x(target)
                    // focusTargets counts nodes with bit 0x400 from the target outward; a matching
                    // node still in d gets the target's state while the count is 0 or 1 and
                    // ActiveParent once a second 0x400 node is counted, and is then passed to d.l.
                    var focusTargets = 0
                    while (layoutNode != null) {
                        // A layout node is entered only when its flags include 0x1400; the walk
                        // then moves to layoutNode.v() and its first node.
                        if (((layoutNode.O.g as k1.n_2).l and 0x1400) != 0) {
                            while (node != null) {
                                val kind = node.k_2
                                if ((kind and 0x1400) != 0) {
                                    if ((kind and 0x400) != 0) {
                                        focusTargets++
                                    }
                                    if (node is p1.g_2 && d.c(node)) {
                                        if (focusTargets <= 1) {
                                            node.U(state)
                                        } else {
                                            node.U(p1.f0_2.ActiveParent)
                                        }
                                        d.l(node)
                                    }
                                }
                                node = node.m
                            }
                        }
                        layoutNode = layoutNode.v()
                        node = layoutNode?.O?.f as k2.a2_2?
                    }
                    // After the ancestor walk, the same packed scan sets Inactive on each element
                    // it finds at this point.
                    val elements = d.b
                    val metadata = d.a
                    val last = metadata.size - 2
                    if (last >= 0) {
                        var i = 0
                        while (true) {
                            var slot = metadata[i]
                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val count = 8 - ((i - last).inv() ushr 31)
                                for (j in 0 until count) {
                                    if ((slot and 0xffL) < 128L) {
                                        (elements[(i shl 3) + j] as p1.g_2).U(p1.f0_2.Inactive)
                                    }
                                    slot = slot shr 8
                                }
                                if (count != 8) break
                            }
                            if (i == last) break
                            i++
                        }
                    }
                }
                if (focusOwner.f() == null || focusOwner.c.O0() == p1.f0_2.Inactive) {
                    focusOwner.c()
                }
                // These closing calls and the flag reset run on every path through kind 3, after
                // all node states are updated.
                c.b()
                d.b()
                manager.e = false
            }
            17 -> return p1.h0_2.R0((owner as v.j0_2).D)
        }
        return Unit
    }

}
