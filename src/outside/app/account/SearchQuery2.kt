/*
 * A SearchState holding only a query string, printed under the None label.
 */
package app.account

data class SearchQuery2(val query: String) : SearchState {
    override fun toString(): String = "None(q=$query)"
}
