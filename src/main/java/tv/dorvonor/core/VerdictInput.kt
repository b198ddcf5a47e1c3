/*
 * Holds the mutable values a verdict is computed from: audio tracks, several preference strings,
 * two flags and a playable list.
 */
package tv.dorvonor.core

/** Platform-gathered inputs for a verdict. */
data class VerdictInput(
    var tracks: List<AudioTrack>,
    var preferred: String,
    var wanted: String,
    var original: String,
    var originalEligible: Boolean,
    var singleNameTag: String,
    var dubbed: Boolean,
    var playable: List<String>,
) {
    companion object
}
