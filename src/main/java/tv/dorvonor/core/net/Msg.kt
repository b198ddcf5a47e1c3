package tv.dorvonor.core.net

/** A string or plurals resource id with an optional number. */
data class Msg(val res: Int, val n: Int? = null, val plural: Boolean = false)
