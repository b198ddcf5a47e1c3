/*
 * Starting copy, quality and token, plus optional managed selection and release IDs.
 */
package tv.dorvonor.core.play

class PlanStart(
    val copyId: String,
    val quality: String,
    val token: String,
    val managedSelectionId: String? = null,
    val releaseId: String? = null,
)
