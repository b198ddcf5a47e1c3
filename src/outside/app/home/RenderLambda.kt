/*
 * Adapts render into a two-argument lambda of the form (Composer, Int) -> Unit. Both mode branches
 * make the same call with art, progress and modifier, using flags from updateChangedFlags(385).
 */
package app.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import media.AlbumArt
import ui.render

class RenderLambda(
    private val art: AlbumArt,
    private val progress: () -> Any?,
    private val modifier: k1.o_2,
    changed: Int,
    private val mode: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, idx: Int) {
        when (mode) {
            0 -> {
                render(art, progress, modifier, composer, updateChangedFlags(385))
            }
            else -> {
                render(art, progress, modifier, composer, updateChangedFlags(385))
            }
        }
    }
}
