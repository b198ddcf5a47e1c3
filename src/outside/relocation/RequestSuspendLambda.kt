package relocation

import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.Item

/**
 * Coroutine body that launches one request for the child of [node] and one for its parent.
 */
internal fun bringChildAndParentIntoView(
    node: g0.h_2,
    childCoordinates: k2.g1_2,
    boundsProvider: () -> Rect?,
    parentRect: () -> Rect?
): suspend CoroutineScope.() -> Job = {
    launch { bringChildIntoView(node, childCoordinates, boundsProvider) }
    launch { bringParentIntoView(node, parentRect) }
}

/**
 * Coroutine body that, when [item] is the selected one, calls [onSelected] and then asks
 * [requester] for focus, ignoring any failure.
 */
internal fun requestIfSelected(
    selectedId: () -> Any?,
    item: Item,
    onSelected: () -> Unit,
    requester: p1.w_2
): suspend CoroutineScope.() -> Unit = {
    if (selectedId() == item.id) {
        // Runs only when the selected id equals item.id.
        onSelected()
        // A failing focus request is swallowed, so onSelected's effects stay and the coroutine
        // completes normally.
        runCatching { p1.w_2.a(requester) }
    }
}
