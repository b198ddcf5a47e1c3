/*
 * A SearchState holding a query, its result sections and a loading flag, printed under the Results
 * label.
 */
package app.account

data class SearchResults(val query: String, val sections: ArrayList<SearchResult>, val loading: Boolean) : SearchState {
    override fun toString(): String = "Results(q=$query, sections=$sections, loading=$loading)"
}
