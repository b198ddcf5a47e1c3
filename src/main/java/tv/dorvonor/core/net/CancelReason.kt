/*
 * One reason's id and label, plus flags for required or optional text.
 */
package tv.dorvonor.core.net

data class CancelReason(
    val id: String,
    val label: String,
    val textRequired: Boolean,
    val textOptional: Boolean,
)
