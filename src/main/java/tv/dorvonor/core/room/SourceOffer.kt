package tv.dorvonor.core.room

/** A playable candidate for [content], with an optional quality label. */
public class SourceOffer(
    public val content: SourceContent,
    public val candidateId: String,
    public val candidateUrl: String,
    public val quality: String?
)
