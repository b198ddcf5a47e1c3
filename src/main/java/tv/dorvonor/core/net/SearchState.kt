package tv.dorvonor.core.net

/** Search state: idle, loading, done or failed for a query. */
sealed class SearchState {

    object Idle : SearchState()

    /**
     * Loading keeps an item list beside the query; Failed keeps only the error.
     */
    data class Loading(val q: String, val items: List<Item>) : SearchState()

    data class Done(val q: String, val items: List<Item>) : SearchState()

    data class Failed(val q: String, val error: Throwable) : SearchState()
}
