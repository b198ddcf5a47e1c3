/*
 * Names a media item and derives its combined mediaId from type and id.
 */
package tv.dorvonor.core.net

/** A media ref. */
data class MediaRef(val type: String, val id: String, val name: String) {
    /**
     * Type "show" and id "7" give "show:7".
     */
    val mediaId: String get() = "$type:$id"
}
