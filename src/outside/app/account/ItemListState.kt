package app.account

/**
 * Holds credits with an optional selected position, where null selects none.
 */
class ItemListState(
    val items: List<Credit>,

    val selectedIndex: Int?,
)
