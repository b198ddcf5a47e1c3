package app.account

/**
 * Text to show as a resource id with its format args and an optional count.
 */
data class Words(
    val res: Int,
    val args: List<Any?> = emptyList(),
    val count: Int? = null
)
