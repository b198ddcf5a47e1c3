package app.ui2

/**
 * The names the row and grid lambdas (ItemSelectAction, SuspendLoadLambda) give the screen states
 * whose list they scroll: the home's rows (CatalogPage's page model), the kind's category grid
 * (categories first, so a grid row sits one further down), and a list of its own (one row as a page).
 */
typealias RowsState = app.browse.CatalogHandler
typealias GridState = KindScreenState
typealias ListScreenState = CollectionScreenState
