package tv.dorvonor.tv

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stub.backend.StubBackend

/** The account-entry jobs (pairing, sign-up, e-mail code, password reset, new device, profiles) through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EntryJobsTest {
    @After
    fun stopBackend() = TestBackend.close()

    private fun launch(): AppScreen = AppScreen(Robolectric.buildActivity(MainActivity::class.java).setup().get())

    private fun signIn(screen: AppScreen, email: String, password: String) {
        screen.waitFor("sign-in screen") { "Sign in" in texts() }
        screen.type("Email", email)
        screen.type("Password", password)
        screen.ime("Password")
    }

    @Test
    fun newDeviceIsConfirmedWithTheMailedCodeThenNamed() {
        val backend = TestBackend.restart()
        // The account already has a device, so this sign-in adds a new one.
        backend.state.addDevice(backend.account(StubBackend.BEN_EMAIL).id, "Phone")
        val screen = launch()
        signIn(screen, StubBackend.BEN_EMAIL, StubBackend.BEN_PASSWORD)
        screen.waitFor("device code step") { "Add this device" in texts() && "Code" in texts() }
        screen.type("Code", "000000")
        screen.ime("Code")
        screen.waitFor("wrong-code message") { "Code" in texts() && texts().any { it.contains("code", true) && it != "Code" } }
        screen.type("Code", backend.lastCode(StubBackend.BEN_EMAIL, "device")!!)
        screen.ime("Code")
        screen.waitFor("device name step") { "Device name" in texts() }
        screen.type("Device name", "Den TV")
        screen.ime("Device name")
        screen.waitFor("open profile") { "home" in tags() }
        assertTrue("ben" in screen.texts())
    }
}
