package tv.dorvonor.core.net

/** Result of a handle availability check. */
data class HandleCheck(val available: Boolean, val code: String?, val handle: String?)
