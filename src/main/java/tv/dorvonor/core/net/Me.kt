package tv.dorvonor.core.net

/** Me. */
data class Me(val handle: String, val privateMode: Boolean, val handleChangeInMs: Long = 0)
