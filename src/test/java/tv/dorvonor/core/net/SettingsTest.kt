package tv.dorvonor.core.net

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val backend = StubBackend.start()
    private val tv = Install(backend).apply { signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD) }

    @After fun stop() = backend.close()

    @Test fun devicesHandleNotificationsAndDeletion() {
        val devices = tv.settings.devices()
        assertEquals(listOf("Living Room TV" to true), devices.devices.map { it.name to it.current })
        assertEquals(2, devices.limit)
        assertEquals("Den", tv.settings.renameDevice(devices.devices[0].id, " Den ").name)
        assertEquals("ada", tv.settings.handle().handle)
        assertEquals("handle-taken", apiError { tv.settings.changeHandle("ben") }.code)
        val changed = tv.settings.changeHandle("ada-l")
        assertTrue(changed.handle == "ada-l" && changed.changeInMs > 0)
        assertEquals("ada-l", tv.social.me().handle)
        assertEquals(true, tv.settings.setNotifications(true).marketing)
        assertEquals(true, tv.settings.notifications().marketing)
        assertEquals("invalid-credentials", apiError { tv.settings.deleteAccount("wrong", DELETE_WORD, true) }.code)
        tv.settings.deleteAccount(StubBackend.ADA_PASSWORD, DELETE_WORD, true)
        assertEquals("invalid-credentials", apiError { Install(backend).account.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD) }.code)
    }
}
