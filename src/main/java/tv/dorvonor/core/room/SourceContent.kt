package tv.dorvonor.core.room

/** What the room is watching. */
public data class SourceContent(
    public val kind: String,
    public val imdbId: String,
    public val title: String? = null,
    public val season: Int? = null,
    public val episode: Int? = null
)
