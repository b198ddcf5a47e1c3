package app.account

/**
 * A password rule id and whether the current password meets it.
 */
private data class PasswordCheck(val id: String, val met: Boolean)
