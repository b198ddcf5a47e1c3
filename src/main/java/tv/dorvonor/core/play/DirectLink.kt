/*
 * A URL with its expiry, transport, and optional size and content type.
 */
package tv.dorvonor.core.play

data class DirectLink(
    val url: String,
    val expiresAt: Long,
    val transport: String,
    val sizeBytes: Long?,
    val contentType: String?,
)
