/*
 * Holds a profile screen's values: plain fields for the version and started flag, and Compose
 * snapshot states, starting at null or zero, whose writes recompose the composables that read
 * them.
 */
package app.account

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import app.browse.BrowseController
import kotlinx.coroutines.CoroutineScope
import r0.k
import tv.dorvonor.core.net.MediaRef

/** Observable state of a profile screen, bound to [scope]. */
internal class ProfileState(
    val owner: k?,
    val profileId: String,
    var media: MediaRef?,
    val scope: CoroutineScope,
    val browse: BrowseController?,
) {
    var version = 0L

    var started = false

    val textState = mutableStateOf<String?>(null)
    val mediaState = mutableStateOf<MediaRef?>(null)
    val controllerState = mutableStateOf<BrowseController?>(null)
    val flagState = mutableStateOf<Boolean?>(null)

    /**
     * An int-specialised state, so the count is kept without boxing.
     */
    val countState = mutableIntStateOf(0)
}
