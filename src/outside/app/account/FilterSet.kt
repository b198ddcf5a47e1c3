/*
 * Holds library filter values as strings. select returns the field for a LibrarySort key, and the
 * exhaustive when maps each key to exactly one field.
 */
package app.account

data class FilterSet(val type: String, val genre: String, val year: String, val watched: String, val sort: String) {
    fun select(key: LibrarySort): String = when (key) {
        LibrarySort.Type -> type
        LibrarySort.Genre -> genre
        LibrarySort.Year -> year
        LibrarySort.Watched -> watched
        LibrarySort.Sort -> sort
    }

    override fun toString(): String =
        "Filters(type=$type, genre=$genre, year=$year, watched=$watched, sort=$sort)"
}
