/*
 * Records whether the check with the given id passed.
 */
package app.account

internal data class PasswordCheck(val id: String, val passed: Boolean)
