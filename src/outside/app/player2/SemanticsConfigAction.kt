/*
 * Serves as a one-argument lambda for two unrelated jobs chosen by kind. Kind 0 fills a semantics
 * receiver with a description, a progress value of scale in the range 0 to 1, and a click action
 * that calls the host and then onDone. Any other kind runs one animation frame at the given frame
 * time, scaled by scale, against the scope held in the ref.
 */
package app.player2

import java.io.Serializable

import androidx.compose.animation.core.Animation
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.doAnimationFrameWithScale
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import kotlin.jvm.internal.Ref
import tv.dorvonor.core.play.PlayerHost

class SemanticsConfigAction(
    val description: Serializable,
    val scale: Float,
    val host: Any?,
    val ui: Any?,
    val onDone: Function<*>,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val host = host as PlayerHost
                val onDone = onDone as () -> Unit
                val r = arg as SemanticsPropertyReceiver
                r.contentDescription = description as String
                // scale is reported as given against the 0 to 1 range, with no clamping here.
                r.progressBarRangeInfo = ProgressBarRangeInfo(scale, 0f..1f)
                r[SemanticsActions.OnClick] =
                    AccessibilityAction(null) {
                        host.onSliderTextFactory(exitToBrowseCollapsesPlayer = false)
                        onDone()
                        // Returning true reports the click as handled.
                        true
                    }
            }
            else -> {
                val scopeRef = description as Ref.ObjectRef<AnimationScope<Any?, AnimationVector>?>
                val animation = host as Animation<Any?, AnimationVector>
                val state = ui as AnimationState<Any?, AnimationVector>
                val block = onDone as (AnimationScope<Any?, AnimationVector>) -> Unit
                val frameTimeNanos = arg as Long
                // The ref must already hold a scope; a null element throws at the !! before any
                // frame runs.
                scopeRef.element!!.doAnimationFrameWithScale(frameTimeNanos, scale, animation, state, block)
            }
        }
    }
}
