/*
 * Handle state that holds a single handle string as a data class.
 */
package app.account

internal data class Available(
    val handle: String,
) : HandleState
