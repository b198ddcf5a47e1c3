/*
 * Holds b, c, d, e and f and fills an m0_2 node from them. d() creates a node and sets w, x, y_2,
 * z and A, while h() rewrites w, x, y_2 and z on an existing node. c takes part in equals and
 * hashCode but is not copied to the node.
 */
package s

import k2.y0_2

internal class e0_2(
    @JvmField val b: t.y0_2,
    @JvmField val c: n0_2,
    @JvmField val d: o0_2,
    @JvmField val e: () -> Any?,
    @JvmField val f: f0_2,
) : y0_2() {
    override fun d(): k1.n_2 {
        val node = m0_2()
        node.w = b
        node.x = d
        node.y_2 = e
        node.z = f
        node.A = x_2.a
        h3.b_2.b(0, 0, 0, 0, 15)
        l0_2(node, 0)
        l0_2(node, 1)
        return node
    }

    override fun equals(other: Any?): Boolean {
        if (other is e0_2) {
            // e is compared by identity, so two distinct function objects make the elements
            // unequal even if they behave alike.
            if (other.b == b && other.c == c && other.d == d && other.e === e && other.f == f) {
                return true
            }
        }
        return false
    }

    override fun h(node: k1.n_2) {
        val element = node as m0_2
        element.w = b
        element.x = d
        element.y_2 = e
        element.z = f
    }

    override fun hashCode(): Int {
        // 923521 is 31^4, so after the three later multiplications b is weighted by 31^7; the Int
        // arithmetic wraps on overflow.
        val base = b.hashCode() * 923521
        val withEnter = (c.a.hashCode() + base) * 31
        val withExit = (d.a.hashCode() + withEnter) * 31
        val withBlock = (e.hashCode() + withExit) * 31
        return f.hashCode() + withBlock
    }
}
