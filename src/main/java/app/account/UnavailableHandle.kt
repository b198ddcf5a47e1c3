/*
 * A handle that cannot be used, with the code given for it.
 */
package app.account

data class UnavailableHandle(val handle: String, val code: String) : HandleState {
    override fun toString() = "Unavailable(handle=$handle, code=$code)"
}
