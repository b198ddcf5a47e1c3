/*
 * Playback plan values for one play ID, with an optional start and chooser.
 */
package tv.dorvonor.core.play

class Plan(
    val playId: String,
    val mode: String,
    val start: PlanStart?,
    val noStream: String?,
    val planOff: Boolean,
    val chooser: Chooser? = null,
    val language: String = "",
    val qualities: List<String> = emptyList(),
)
