/*
 * Load result carrying the throwable that made loading fail.
 */
package app.account

internal data class ErrorFailure(val error: Throwable) : LoadResult {
    override fun toString() = "Failed(error=$error)"
}
