/*
 * A list of credits together with the selected index, which is null when nothing is selected.
 */
package app.account

import tv.dorvonor.core.net.Item as Credit

class ItemListState(
    val items: List<Credit>,

    val selectedIndex: Int?,
)
