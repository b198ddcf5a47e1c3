/*
 * Builds a fresh Dorvonor singleton against StubBackend and signs in. It then checks the device
 * label the backend stored, and that the play client carries the account client's session.
 */
package tv.dorvonor.core.ui

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.backend.StubBackend
import tv.dorvonor.core.net.AccountApi
import tv.dorvonor.core.net.Session

@RunWith(RobolectricTestRunner::class)
class DorvonorTest {
    private val backend = StubBackend.start()
    private val context = RuntimeEnvironment.getApplication() as Context

    /** Dorvonor is a process-wide singleton; each case here builds its own. */
    private fun fresh(): Dorvonor {
        // Clearing the private static field makes the next get build a new instance with the
        // current base URL property.
        Dorvonor::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return Dorvonor.get(context, "Living Room TV")
    }

    @After fun stop() {
        System.clearProperty("dorvonor.baseUrl")
        backend.close()
    }

    @Test fun signInNamesThisDeviceAndThePlayClientSharesItsCookie() {
        // Set before fresh(), so the new instance uses this backend.
        System.setProperty("dorvonor.baseUrl", backend.baseUrl)
        val app = fresh()
        app.account.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD)
        // The label passed to get must be the one the backend stores for Ada's only device.
        assertEquals("Living Room TV", backend.state.devicesOf(backend.account(StubBackend.ADA_EMAIL).id).single().label)
        // The play client sends the session cookie the account client received.
        assertTrue(AccountApi(app.playHttp, "-").session() is Session.Admitted)
    }
}
