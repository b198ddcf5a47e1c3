package app.account

/** A string resource with its format arguments. */
data class RelText(val res: Int, val args: List<Any> = emptyList())
