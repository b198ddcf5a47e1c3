package app.account

/**
 * A load failure: [words] describes it, [cause] is the underlying error and [at] is when it happened.
 */
data class Failure(
    val words: Words,
    val cause: Throwable,
    val at: Long,
)
