package tv.dorvonor.tv

import android.content.pm.PackageManager
import androidx.compose.runtime.Composable
import app.player.AppRoot
import app.player.DeepLinkRouter
import app.player.DorvonorActivity
import app.util2.Services

/** The launcher activity: the app's root inside DorvonorActivity's theme and services. */
class MainActivity : DorvonorActivity() {

    /** A TV (leanback) device; touch devices get edge-to-edge layout instead. */
    val tvMode: Boolean by lazy { packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) }

    /** How this device is named to the account (the player falls back to the same labels). */
    val deviceLabel: String get() = if (tvMode) "TV" else "Phone"

    @Composable
    override fun shouldAlignUserFamily(navigator: DeepLinkRouter, services: Services, onExit: () -> Unit, showStartup: Boolean) {
        AppRoot(navigator, services, onExit, showStartup)
    }
}
