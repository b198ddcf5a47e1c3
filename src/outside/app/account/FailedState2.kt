/*
 * The result state for a load that ended in a Failure, which it carries.
 */
package app.account

data class Failed(
    val failure: Failure
) : ResultState
