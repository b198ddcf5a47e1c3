/*
 * Shows an offline notice as screen content while the device's active network lacks internet
 * capability. The composable looks up the ConnectivityManager once per context and seeds a Boolean
 * state from the current capabilities. It then registers a NetworkStateCallback that updates that
 * state through a main-looper handler. The text is composed only while the state is false, so
 * nothing is drawn when online.
 */
package app.player2

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.player.ScreenContent2
import app.theme.AppTheme
import app.theme.LocalAppColors
import androidx.compose.material3.Text
import tv.dorvonor.tv.R

/**
 * Shows a banner while the active network has no internet capability.
 */
object OfflineBanner : ScreenContent2 {
    @Composable
    override fun Content(modifier: Modifier) {
        val context = LocalContext.current
        val connectivity = remember(context) {
            context.getSystemService("connectivity") as ConnectivityManager
        }
        // Seeded synchronously so the first frame already reflects connectivity. With no active
        // network, capabilities is null and online starts false, which shows the banner at once.
        val online = remember {
            val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
            mutableStateOf(
                capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
            )
        }
        // Keyed on connectivity, so a new manager re-registers. onDispose unregisters the same
        // callback instance, which ends updates to online once the banner leaves composition.
        DisposableEffect(connectivity) {
            val callback =
                NetworkStateCallback(
                    Handler(Looper.getMainLooper()),
                    connectivity,
                    online,
                )
            connectivity.registerDefaultNetworkCallback(callback)
            onDispose {
                connectivity.unregisterNetworkCallback(callback)
            }
        }
        if (!online.value) {
            val tokenScope = stringResource(R.string.f_offline)
            Text(
                tokenScope,
                style = AppTheme.textStyle(14.sp),
                modifier =
                    modifier
                        .background(LocalAppColors.current.surface, RectangleShape)
                        .padding(12.dp),
            )
        }
    }
}
