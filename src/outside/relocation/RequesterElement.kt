/*
 * Creates a node tied to one requester. On update, the node moves from its old requester's list to
 * this requester's list. Two elements are equal when they hold equal requesters, so their hash is
 * the requester's hash.
 */
package relocation

import androidx.compose.ui.node.ModifierNodeElement

/**
 * An element that creates a [RequesterNode] and keeps it registered with [requester].
 */
internal class RequesterElement(
    val requester: BringIntoViewRequesterImpl
) : ModifierNodeElement<RequesterNode>() {
    override fun create(): RequesterNode = RequesterNode().also { it.requester = requester }

    override fun update(node: RequesterNode) {
        node.requester?.requests?.remove(node)
        requester.requests.add(node)
        node.requester = requester
    }

    override fun hashCode(): Int = requester.hashCode()

    override fun equals(other: Any?): Boolean = this === other || (other is RequesterElement && requester == other.requester)
}
