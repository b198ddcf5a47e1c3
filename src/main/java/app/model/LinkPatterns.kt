package app.model

/** Shapes of the ids that deep links carry. */
object LinkPatterns {
    /** Catalogue row ids such as "movie.genre:28" or "trending". */
    val rowId = Regex("^[A-Za-z0-9._:-]{1,128}$")

    /** Room invite tokens (base64url, as RoomLink takes them). */
    val inviteToken = Regex("^[A-Za-z0-9_-]{16,128}$")

    /** Room ids: lowercase alphanumerics and inner hyphens, at most 40 characters. */
    val roomId = Regex("^[a-z0-9](?:[a-z0-9-]{0,38}[a-z0-9])?$")

    /** IMDb title ids. */
    val titleId = Regex("^tt\\d{5,10}$")
}
