/*
 * A SearchState pairing the failed query with the Throwable that ended it.
 */
package app.account

data class FailedResult(val query: String, val error: Throwable) : SearchState {
    override fun toString(): String = "Failed(q=$query, error=$error)"
}
