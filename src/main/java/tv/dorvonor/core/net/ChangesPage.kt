package tv.dorvonor.core.net

/** A page of catalogue changes and the cursor of the next page, if any. */
data class ChangesPage(val changes: List<Any?>, val next: Long?)
