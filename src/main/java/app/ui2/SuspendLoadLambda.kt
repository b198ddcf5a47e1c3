/*
 * Suspending scroll action that picks a screen state by tag, casts the receiver to it and scrolls
 * that state's list to the index, animated or not.
 */
package app.ui2

class SuspendLoadLambda(
    val receiver: Any,
    val index: Int,
    val animate: Boolean,
    val tag: Int
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    // The tag selects which screen state gets scrolled
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        when (tag) {
            0 -> {
                val state = (receiver as GridState).listState
                // Grid states scroll one past the index, so index 4 scrolls to 5; the other two
                // tags use the index unchanged.
                scrollToItem(state, index + 1, animate)
            }
            1 -> {
                val state = (receiver as RowsState).listState
                scrollToItem(state, index, animate)
            }
            else -> {
                scrollToItem(
                    (receiver as ListScreenState).listState, index, animate
                )
            }
        }
    }
}
