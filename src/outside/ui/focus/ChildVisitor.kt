/*
 * Saves or restores focus across the focus targets under a FocusRestorerNode. Mode 0 restores: the
 * first target whose restoreFocus returns true ends the search, and if none does, the node's
 * fallback either sets the FoundFlag (Cancel) or is asked to take focus, with Default doing
 * nothing. Any other mode saves into each target in turn until one saveFocus returns true. Both
 * walk the node's own delegates first, then its subtree depth first.
 */
package ui.focus

import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.internal.throwIllegalStateException
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.addLayoutNodeChildren
import androidx.compose.ui.node.pop

/** Kind-set bit marking focus target nodes. */
private const val FOCUS_TARGET = 0x400

class ChildVisitor(val node: FocusRestorerNode, val mode: Int) : (Any?) -> Any? {
    override fun invoke(scope: Any?): Any? {
        when (mode) {
            0 -> {
                val foundFlag = scope as FoundFlag
                // Without a focus target taking focus, the fallback decides what happens.
                if (!visitFocusTargets { restoreFocus(it) }) {
                    if (node.fallback != FocusFallback.Default) {
                        if (node.fallback == FocusFallback.Cancel) {
                            foundFlag.found = true
                        } else {
                            node.fallback.requestFocus()
                        }
                    }
                }
            }
            else -> {
                scope as FoundFlag
                visitFocusTargets { saveFocus(it) }
            }
        }
        return Unit
    }

    // Visits the focus targets of this node, then of its children, until [visit] returns true.
    private fun visitFocusTargets(visit: (FocusTarget) -> Boolean): Boolean {
        // The node's own chain counts before its descendants, so a target on it wins.
        if (visitDelegates(node.node, visit)) return true
        if (!node.node.isAttached) {
            throwIllegalStateException("visitChildren called on an unattached node")
        }
        // Depth-first stack seeded with the next modifier in the chain, or the layout node's
        // children when this node is last.
        val branches = MutableVector<Modifier.Node>(16)
        val self = node.node
        val child = self.child
        if (child == null) {
            branches.addLayoutNodeChildren(self)
        } else {
            branches.add(child)
        }
        while (branches.size != 0) {
            val next = branches.removeAt(branches.size - 1)
            // Subtrees whose aggregate kind set has no focus target bit are skipped, descending
            // straight to their layout children.
            if (next.aggregateChildKindSet and FOCUS_TARGET == 0) {
                branches.addLayoutNodeChildren(next)
                continue
            }
            var branch: Modifier.Node? = next
            // Only the first focus target down this chain is visited; the break means later nodes
            // of the same chain are not.
            while (branch != null) {
                if (branch.kindSet and FOCUS_TARGET != 0) {
                    if (visitDelegates(branch, visit)) return true
                    break
                }
                branch = branch.child
            }
        }
        return false
    }

    // Visits [start] and, for a delegating node, its focus target delegates.
    private fun visitDelegates(start: Modifier.Node, visit: (FocusTarget) -> Boolean): Boolean {
        var current: Modifier.Node? = start
        var stack: MutableVector<Modifier.Node>? = null
        while (current != null) {
            if (current is FocusTarget) {
                if (visit(current)) return true
            } else if (current.kindSet and FOCUS_TARGET != 0 && current is DelegatingNode) {
                // Trace with two focus-target delegates A then B: A becomes current, then B's
                // arrival pushes A and B, so B is popped and visited before A.
                var count = 0
                var delegate = current.delegate
                while (delegate != null) {
                    if (delegate.kindSet and FOCUS_TARGET != 0) {
                        count++
                        if (count == 1) {
                            current = delegate
                        } else {
                            val pending = stack ?: MutableVector<Modifier.Node>(16)
                            stack = pending
                            if (current != null) {
                                pending.add(current)
                                current = null
                            }
                            pending.add(delegate)
                        }
                    }
                    delegate = delegate.child
                }
                // A single target delegate is followed directly without using the stack.
                if (count == 1) continue
            }
            current = stack.pop()
        }
        return false
    }
}
