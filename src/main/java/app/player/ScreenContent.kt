/*
 * Builds the activity's root UI: it resolves the theme palette, picks light or dark colors from
 * the current configuration, and wraps the host's content in the theme plus composition locals for
 * images, permissions and the volume-key guard. The activity's lowEndState must already hold a
 * value, because it is force-unwrapped here; DorvonorActivity sets it in onCreate before calling
 * setContent.
 */
package app.player

import android.content.res.Configuration
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.artwork.ArtImageLoaders
import app.images.LocalImageLoader
import app.permissions.LocalPermissionHolder
import app.theme.DorvonorTheme
import app.theme.LocalLowEnd
import app.theme.ThemePalette
import app.util2.Services
import tv.dorvonor.tv.MainActivity

/** Root composition of [DorvonorActivity]: theme, image loader and activity-scoped locals around
 * the host content. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun ScreenContent(activity: DorvonorActivity, services: Services, fresh: Boolean) {
    // The palette is loaded at most once and shared through ThemePalette.state, so later
    // compositions and other activities reuse it.
    var palette = ThemePalette.state.value
    if (palette == null) {
        palette = ThemePalette.load(activity)
        ThemePalette.state.value = palette
    }
    val configuration = LocalConfiguration.current
    // Any night mode other than UI_MODE_NIGHT_NO counts as dark, so UI_MODE_NIGHT_UNDEFINED also
    // gets dark colors.
    val colors = ThemePalette.colors(
        palette,
        (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_NO,
    )
    // The host must be a MainActivity, or this cast throws.
    DorvonorTheme((activity as MainActivity).tvMode, colors, activity.lowEndState.value!!) {
        val context = LocalContext.current
        val lowEnd = LocalLowEnd.current
        // remember keeps one loader across recompositions, so a later change to the low-end value
        // does not rebuild it.
        val imageLoader = remember { ArtImageLoaders.get(context, lowEnd) }
        CompositionLocalProvider(
            LocalImageLoader provides imageLoader,
            LocalPermissionHolder provides activity.permissionHolder,
            LocalVolumeKeyGuard provides activity.volumeKeyGuard,
        ) {
            // Exposing test tags as resource ids lets UI automation find nodes by those tags.
            val modifier = Modifier
                .semantics { testTagsAsResourceId = true }
                .guardVolumeKeys(activity.volumeKeyGuard)
            Box(modifier) {
                val router = activity.navigator
                // A fresh start shows the startup screen unless the no-startup extra is set.
                val showStartup = if (fresh) {
                    !activity.intent.getBooleanExtra("tv.dorvonor.noStartup", false)
                } else {
                    false
                }
                // Exiting from the host content finishes the activity.
                activity.shouldAlignUserFamily(router, services, { activity.finish() }, showStartup)
                // Over every screen while the device has no internet.
                app.player2.OfflineBanner.Content(Modifier.align(androidx.compose.ui.Alignment.BottomCenter))
            }
        }
    }
}
