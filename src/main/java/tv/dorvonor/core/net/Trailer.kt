/*
 * Holds a trailer's display name together with its key string.
 */
package tv.dorvonor.core.net

data class Trailer(val key: String, val name: String)
