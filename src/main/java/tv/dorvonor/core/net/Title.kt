package tv.dorvonor.core.net

/** Title detail for a movie, or a series carrying its season/episode tree. */
data class Title(
    val item: Item,
    val originalTitle: String,
    val originalLanguage: String,
    val runtime: Int?,
    val seasons: List<Season>,
    val releaseDate: String = "",
    val cast: List<CastMember> = emptyList(),
    val directors: List<Person> = emptyList(),
    val writers: List<Person> = emptyList(),
    val creators: List<Person> = emptyList(),
    val trailers: List<Trailer> = emptyList(),
    val more: List<Item> = emptyList(),
    val imdbRating: Double? = null,
)
