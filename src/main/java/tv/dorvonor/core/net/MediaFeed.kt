package tv.dorvonor.core.net

/**
 * Media feed.
 *
 * `lastFinished` maps a key to the last finished progress entry.
 */
data class MediaFeed(
    val inProgress: List<Progress>,
    val watched: Set<String>,
    val lastFinished: Map<String, Progress> = emptyMap(),
)
