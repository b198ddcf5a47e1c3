/*
 * Runs one of two suspendable jobs chosen by mode: mode 0 animates a list to the stored index, and
 * any other mode loads a page. The page constructor sets mode 2, keeps the text as target and
 * keeps the query as holder. invoke expects a ScrollingScope argument in mode 0 and a Number in
 * the page mode.
 */
package app.coroutine2

import api.loadPage
import gestures.ScrollingScope
import lazylayout.animateScrollToItem
import network.ApiClient
import uinode.PageQuery

class BillingPortalCoroutine private constructor(
    val mode: Int,
    val index: Int,
    val target: Any?,
    val holder: Any?,
) : suspend (Any?) -> Any? {

    constructor(state: ScrollableListState, index: Int) : this(0, index, state, null)

    constructor(query: PageQuery, text: String) : this(2, 0, text, query)

    override suspend fun invoke(arg: Any?): Any? {
        when (mode) {
            0 -> {
                val state = target as ScrollableListState
                val adapter = AnimatedScrollAdapter(0, arg as ScrollingScope, state)
                animateScrollToItem(adapter, index, 100, state.layoutInfo.value.density)
                return Unit
            }
            else -> {
                val query = holder as PageQuery
                val filter = query.filter as String
                // An empty filter is passed as null, and the numeric argument is truncated to Int
                // for the last parameter.
                return loadPage(
                    query.client as ApiClient,
                    target as String,
                    filter.ifEmpty { null },
                    query.order as String,
                    (arg as Number).toInt(),
                )
            }
        }
    }
}
