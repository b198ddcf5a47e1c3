/*
 * Provides three read-only checks of a PlayerSession, selected by mode, each returning a boxed
 * value. Mode 0 gives a Float flag based on the slider value and the volume. Mode 1 gives the
 * volume, with its sign flipped on alternate frames. Mode 2 tells whether the final frame has been
 * reached at the current volume.
 */
package app.home

class StateCheckLambda(private val session: PlayerSession, private val mode: Int) : () -> Any {
    override fun invoke(): Any {
        when (mode) {
            0 -> {
                val state = session
                val clip = state.muted
                var changedRange = 0.0f
                // The result is 0 when there is no slider value or the volume is negative, and 1
                // otherwise; for example, a slider value set with volume 0.3 gives 1.0f.
                if (state.sliderValue.value != null) {
                    // A non-null clip value is not supported here and fails with ClassCastException
                    if ((state.volume.value as Number).toFloat() < 0.0f) {
                        if (clip.value != null) {
                            throw ClassCastException()
                        }
                    } else {
                        if (clip.value != null) {
                            throw ClassCastException()
                        }
                        changedRange = 1.0f
                    }
                }
                return changedRange
            }
            1 -> {
                val state = session
                // While playing, the sign alternates by frame: volume 0.5 gives -0.5 at frame 4
                // and 0.5 at frame 5.
                if ((state.playing.value as Boolean) && state.frame() % 2 == 0) {
                    return java.lang.Float.valueOf(-((state.volume.value as Number).toFloat() as Float))
                } else {
                    return java.lang.Float.valueOf((state.volume.value as Number).toFloat() as Float)
                }
            }
            else -> {
                val state = session
                val frame = state.frame()
                val frameCount = (state.count.value as Number).toInt()
                // The result is true only when the frame equals count and progress equals
                // currentVolume under exact float equality.
                if (frame == frameCount && (state.progress.value as Number).toFloat() == state.currentVolume()) {
                    return java.lang.Boolean.valueOf(true)
                } else {
                    return java.lang.Boolean.valueOf(false)
                }
            }
        }
    }
}
