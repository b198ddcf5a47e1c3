/*
 * One chooser row describing a single copy: its id, quality, size, flags, alternates and name.
 */
package tv.dorvonor.core.play

data class ChooserRow(
    val copyId: String,
    val quality: String?,
    val sizeBytes: Long,
    val hdr: Boolean,
    val startsQuickly: Boolean,
    val alternates: List<String>,
    val name: String,
)
