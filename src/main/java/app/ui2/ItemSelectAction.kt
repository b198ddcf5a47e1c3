/*
 * Selection handler: casts its argument to Item, stores it in the rows state, then reports the
 * one-based index and the row id.
 */
package app.ui2

import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Row

class ItemSelectAction(
    private val itemState: RowsState,
    val onItemSelected: (Int, String) -> Unit,
    private val index: Int,
    private val row: Row
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        val item = value as Item
        itemState.selectedItem.value = item
        onItemSelected(index + 1, row.id)
    }
}
