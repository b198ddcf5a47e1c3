/*
 * Acts as a one-argument callback that writes a node into a shared ref, with the mode choosing the
 * node type and the storing rule. The Boolean it returns tells the caller whether to keep
 * traversing.
 */
package nestedscroll

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import modifier.AttachableNode
import nodes.CandidateNode
import pointer.PointerTarget
import uinode.TraversalNode

class NestedScrollCallback(
    val ref: Ref.ObjectRef<Any?>,
    val mode: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    // The mode selects which kind of node is stored in the ref.
    override fun invoke(arg: Any?): Any? {
        when (mode) {
            0 -> {
                val node = arg as TraversalNode
                val continueTraversal: Boolean
                // Mode 0 stores the first attached node and returns false to stop; detached nodes
                // return true so the search goes on.
                if ((node as AttachableNode).node.isAttached) {
                    ref.element = node
                    continueTraversal = false
                } else {
                    continueTraversal = true
                }
                return continueTraversal
            }
            1 -> {
                val candidate = arg as CandidateNode
                // Mode 1 keeps only the first candidate and always returns true, so later
                // candidates never replace it.
                if (ref.element == null && candidate.isCandidate) {
                    ref.element = candidate
                }
                return true
            }
            else -> {
                // Other modes overwrite the ref on every call, so the last target visited is the
                // one kept.
                ref.element = arg as PointerTarget
                return true
            }
        }
    }
}
