/*
 * Renames the signed-in install's only device and expects the reply to carry the name trimmed.
 */
package tv.dorvonor.core.net

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val backend = StubBackend.start()
    private val tv = Install(backend).apply { signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD) }

    @After fun stop() = backend.close()

    @Test fun aDeviceIsRenamedWithTheTrimmedName() {
        // single() fails unless Ada's account lists exactly one device.
        val device = tv.settings.devices().devices.single()
        assertEquals("Den", tv.settings.renameDevice(device.id, " Den ").name)
    }
}
