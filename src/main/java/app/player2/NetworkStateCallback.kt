/*
 * Keeps a Compose Boolean state in step with whether the active network reports internet
 * capability. Each of the three callbacks ignores the network it is handed and re-queries
 * connectivity.activeNetwork. It then posts the write through handler, so the state is set on that
 * handler's thread and not on the callback thread.
 */
package app.player2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import androidx.compose.runtime.MutableState

class NetworkStateCallback(
    val handler: Handler,
    val connectivity: ConnectivityManager,
    val state: MutableState<Boolean>,
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        handler.post(
            Runnable {
                state.value = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            },
        )
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        handler.post(
            Runnable {
                state.value = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            },
        )
    }

    /**
     * On loss, the active network may already be another one or none. A null capabilities result
     * turns into false through the == true check, so the state never stays true for a vanished
     * network.
     */
    override fun onLost(network: Network) {
        handler.post(
            Runnable {
                state.value = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            },
        )
    }
}
