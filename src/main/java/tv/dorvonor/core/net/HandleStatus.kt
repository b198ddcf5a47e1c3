package tv.dorvonor.core.net

/** The current handle; [changeInMs] is the ms until it may be changed again. */
data class HandleStatus(val handle: String, val changeInMs: Long)
