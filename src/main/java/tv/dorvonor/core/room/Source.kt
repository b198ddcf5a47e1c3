package tv.dorvonor.core.room

/**
 * What the room is watching: the content, the chosen candidate, the source epoch, the duration
 * and an optional start position.
 */
public data class Source(
    public val content: SourceContent?,
    public val candidateId: String,
    public val candidateUrl: String?,
    public val epoch: Long,
    public val durationSec: Double,
    public val startSec: Double?
)
