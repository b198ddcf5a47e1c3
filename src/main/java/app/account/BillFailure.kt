/*
 * Pairs a route with the error raised there; equality and hashing use both fields, so failures
 * match only when both are equal.
 */
package app.account

class BillFailure(
    val route: String,
    val err: Throwable
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillFailure) return false
        return err == other.err && route == other.route
    }

    override fun hashCode(): Int = err.hashCode() * 31 + route.hashCode()

    override fun toString(): String = "BillFailure(err=$err, route=$route)"
}
