package app.account

/** A person page's load: [LoadingResult], then [ReadyResult] or [ErrorFailure]. */
internal sealed interface LoadResult

internal data object LoadingResult : LoadResult
