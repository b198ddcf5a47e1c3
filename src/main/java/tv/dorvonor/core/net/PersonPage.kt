package tv.dorvonor.core.net

/** A person's page: the bio block plus their movies and series. */
data class PersonPage(
    val id: Long,
    val name: String,
    val born: String,
    val died: String,
    val knownFor: String,
    val bio: String,
    val photo: String?,
    val movies: List<Item>,
    val series: List<Item>,
)
