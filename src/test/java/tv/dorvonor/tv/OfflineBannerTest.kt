/*
 * Starts MainActivity with no server running, so it settles on its offline screen. It then fakes
 * the loss and return of the device's network through Robolectric's ConnectivityManager shadow and
 * checks that the "You're offline" banner follows it. The controller is built lazily on first use,
 * and the @After hands it to closeApp.
 */
package tv.dorvonor.tv

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The offline banner over the app's screens, following the device's network. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OfflineBannerTest {
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }

    @After
    fun stop() {
        closeApp(controller)
    }

    @Test
    fun losingTheNetworkShowsTheBannerOverTheScreenAndRegainingItHidesIt() {
        TestBackend.stop()
        deviceOnline()
        val screen = AppScreen(controller.setup().get())
        screen.waitFor("offline screen") { "Try again" in texts() }
        assertFalse("You're offline" in screen.texts())

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The capabilities are kept before being cleared so the same ones can be put back.
        // Clearing them and calling onLost on each registered callback is how the loss reaches the
        // app.
        val network = connectivity.activeNetwork!!
        val caps = connectivity.getNetworkCapabilities(network)
        shadowOf(connectivity).setNetworkCapabilities(network, null)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        screen.waitFor("the banner") { "You're offline" in texts() }

        shadowOf(connectivity).setNetworkCapabilities(network, caps)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        screen.waitFor("the banner gone") { "You're offline" !in texts() }
    }
}
