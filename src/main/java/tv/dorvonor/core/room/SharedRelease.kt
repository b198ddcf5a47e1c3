package tv.dorvonor.core.room

/** A shared release of [content], tagged with the source epoch it belongs to. */
public data class SharedRelease(
    public val content: SourceContent,
    public val releaseId: String,
    public val epoch: Long,
    public val durationSec: Double
)
