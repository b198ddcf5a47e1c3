/*
 * Callback that, once invoked, casts its argument to d0.j_2 and calls q with the item count, two
 * helpers built over the items, and an e1.f_2 wrapper around a RowItemContent. That RowItemContent
 * receives every constructor value unchanged. The callback keeps no state and returns Unit.
 */
package app.ui

import tv.dorvonor.core.net.Item

class LazyRowContent(
    val items: List<Item>,
    val itemContent: p1.w_2,
    val key: String,
    val onClick: () -> Any?,
    val listState: p1.w_2,
    val header: (Any?) -> Any?,
    val scope: y9.x_2,
    val enabled: Boolean,
    val shape: d0.b0_2,
    val footer: (Any?) -> Any?,
    val selection: u0.u0_2<Boolean>,
    val visible: Boolean,
    val theme: ta.AppColors,
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        (o as d0.j_2).q(
            items.size,
            app.browse.DispatchLambda(1, app.browse.SwitchLambda(1), items),
            app.browse.ListElementAccessor(1, items),
            e1.f_2(
                2039820996,
                true,
                RowItemContent(items, itemContent, key, onClick, listState, header, scope, enabled, shape, footer, selection, visible, theme),
            ),
        )
        return Unit
    }
}
