package tv.dorvonor.core.net

/** Password policy: minimum length and maximum size in bytes. */
data class PasswordRule(val minLength: Int, val maxBytes: Int)
