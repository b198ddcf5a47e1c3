package tv.dorvonor.core.net

/** Library record. */
data class LibraryRecord(
    val saved: Boolean,
    val revision: Long,
)
