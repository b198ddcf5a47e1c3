/*
 * Modifier element that creates a FocusRestorerNode holding the chosen fallback and, on
 * recomposition, copies a new fallback into the existing node.
 */
package ui.focus

import androidx.compose.ui.node.ModifierNodeElement

/**
 * An element that provides a [FocusRestorerNode].
 */
private class FocusRestorerElement(
    private val fallback: FocusFallback,
) : ModifierNodeElement<ui.focus.FocusRestorerNode>() {
    override fun create() = ui.focus.FocusRestorerNode(fallback)

    override fun update(node: ui.focus.FocusRestorerNode) {
        node.fallback = fallback
    }

    /**
     * Elements compare and hash on fallback alone, so Compose only calls update when the fallback
     * changes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FocusRestorerElement) return false
        if (fallback != other.fallback) return false
        return true
    }

    override fun hashCode(): Int {
        return fallback.hashCode()
    }

    override fun toString(): String {
        return "FocusRestorerElement(fallback=$fallback)"
    }
}
