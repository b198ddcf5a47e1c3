package tv.dorvonor.core.play

import android.content.Context
import android.util.Pair
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import androidx.media3.exoplayer.RendererCapabilities

/**
 * Keeps audio-described tracks out of automatic audio selection as long as
 * a playable undescribed track exists.
 */
object DescribedAudio {
    /**
     * Case-insensitive, and the separator may be a space, underscore, hyphen or nothing, so
     * "Audio-Description" and "AUDIODESCRIPTION" both match.
     */
    private val WORDS = Regex(
        "descriptive|audio[ _-]?description|described|describes video|visually[ _-]?impaired",
        RegexOption.IGNORE_CASE,
    )

    // Standalone abbreviations such as "AD" or "DVS".
    private val SHORT = Regex(
        "(?<![\\p{L}\\p{N}])(?:AD|[Dd][Vv][Ss])(?![\\p{L}\\p{N}])",
    )

    /**
     * Either bit 0x200 in roleFlags or any non-null label matching a pattern marks the track.
     */
    fun isDescriptive(roleFlags: Int, labels: List<String?>): Boolean =
        (roleFlags and 0x200) != 0 ||
            labels.any { it != null && (WORDS.containsMatchIn(it) || SHORT.containsMatchIn(it)) }

    /**
     * The support table with every descriptive track set unplayable, but only
     * while some playable track is not descriptive; otherwise the table is
     * returned unchanged.
     */
    fun mask(
        support: Array<IntArray>,
        descriptive: (g: Int, t: Int) -> Boolean,
    ): Array<IntArray> {
        // The low three bits hold the format support level.
        fun playable(flags: Int) = (flags and 0b111).let {
            // Tracks exceeding capabilities still count as playable here.
            it == C.FORMAT_HANDLED || it == C.FORMAT_EXCEEDS_CAPABILITIES
        }
        // A track must be both playable and undescribed; an undescribed track that can't play does
        // not trigger masking.
        val undescribed = support.indices.any { g ->
            support[g].indices.any { t -> playable(support[g][t]) && !descriptive(g, t) }
        }
        if (undescribed) {
            // Builds a fresh table, so the caller's arrays are left untouched.
            return Array(support.size) { g ->
                IntArray(support[g].size) { t ->
                    if (descriptive(g, t)) UNPLAYABLE
                    else support[g][t]
                }
            }
        }
        // With no playable undescribed track, descriptive tracks stay selectable; the same array
        // is returned, not a copy.
        return support
    }

    /**
     * Applies [mask] to every audio renderer below [rendererCount];
     * [descriptive](r, g, t) answers for a single track.
     */
    fun maskRenderers(
        supports: Array<Array<IntArray>>,
        rendererCount: Int,
        audio: (Int) -> Boolean,
        descriptive: (Int, Int, Int) -> Boolean,
    ): Array<Array<IntArray>> =
        Array(supports.size) { r ->
            if (r < rendererCount && audio(r)) mask(supports[r]) { g, t -> descriptive(r, g, t) }
            else supports[r]
        }

    /**
     * Track selector whose audio selection sees descriptive tracks as
     * unplayable while an undescribed one is available.
     */
    @androidx.annotation.OptIn(UnstableApi::class)
    class Selector(context: Context) : DefaultTrackSelector(context) {
        /**
         * Only the support table is altered; info, mixed and params reach the base selection
         * unchanged.
         */
        override fun selectAudioTrack(
            info: MappingTrackSelector.MappedTrackInfo,
            supports: Array<Array<IntArray>>,
            mixed: IntArray,
            params: DefaultTrackSelector.Parameters,
        ): Pair<ExoTrackSelection.Definition, Int>? =
            super.selectAudioTrack(
                info,
                maskRenderers(supports, info.rendererCount, { r -> info.getRendererType(r) == C.TRACK_TYPE_AUDIO }, { r, g, t ->
                    val format = info.getTrackGroups(r)[g].getFormat(t)
                    // Both the main label and every entry of labels are tested.
                    isDescriptive(format.roleFlags, listOf(format.label) + format.labels.map { it.value })
                }),
                mixed,
                params,
            )
    }

    // Renderer capabilities reporting the format as unsupported.
    private val UNPLAYABLE = RendererCapabilities.create(1, 0, 0, 0)
}
