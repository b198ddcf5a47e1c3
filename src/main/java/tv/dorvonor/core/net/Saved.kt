/*
 * Value holder: a type, id, name and listedAt, compared field by field.
 */
package tv.dorvonor.core.net

data class Saved(
    val type: String,
    val id: String,
    val name: String,
    val listedAt: Long,
)
