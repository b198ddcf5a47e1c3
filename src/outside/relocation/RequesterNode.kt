package relocation

import androidx.compose.ui.Modifier

/**
 * A [Modifier.Node] that is registered with a [BringIntoViewRequesterImpl] while attached.
 */
class RequesterNode : Modifier.Node() {

    /**
     * The requester that is currently hosted in this modifier.
     */
    var requester: BringIntoViewRequesterImpl? = null

    override fun onAttach() {
        // re-register this node with its current requester
        val toRemove = requester
        // Removing first keeps the node from appearing twice when it is already registered.
        toRemove?.requests?.remove(this)
        requester?.requests?.add(this)
        requester = toRemove
    }

    /**
     * A detached node leaves the list, so later requests skip it.
     */
    override fun onDetach() {
        requester?.requests?.remove(this)
    }

    override val shouldAutoInvalidate: Boolean get() = false
}
