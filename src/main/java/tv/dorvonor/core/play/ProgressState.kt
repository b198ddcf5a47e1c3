/*
 * Immutable value whose defaults give IDLE with no time, error or flags set.
 */
package tv.dorvonor.core.play

data class ProgressState(
    val phase: ProgressPhase = ProgressPhase.IDLE,
    val savedAt: Long? = null,
    val pending: Boolean = false,
    val error: String? = null,
    val needsReset: Boolean = false,
)
