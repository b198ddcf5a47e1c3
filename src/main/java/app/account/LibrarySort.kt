package app.account

/** How the library's filter chips are grouped (ProfileHelper.buildFilterOptions). */
enum class LibrarySort { ADDED, WATCHED, WEEKDAY, GENRE, YEAR }
