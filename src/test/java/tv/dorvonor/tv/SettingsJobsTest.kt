/*
 * Opens MainActivity with the settings link pending, signs in as ben, and works through the
 * settings screen: devices, notification, palette and playback choices, the handle, sign-out and
 * account deletion. To see a change made on the server, or to check that a choice persisted, a
 * test presses Back to the home and sends the same link again through newIntent. That opens the
 * settings afresh. Each result is checked on screen and, where there is one, in the backend's
 * state or the app's SharedPreferences.
 */
package tv.dorvonor.tv

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.backend.StubBackend

/** Settings (devices, notifications, palette, playback, handle), sign-out and deleting the account, opened by the settings link. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SettingsJobsTest {
    /**
     * One intent serves both the first start and every later newIntent.
     */
    private val settingsLink = Intent(Intent.ACTION_VIEW, Uri.parse("https:///#/settings"))
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java, settingsLink) }

    @After
    fun stopBackend() {
        closeApp(controller)
    }

    /** Signs in as ben with the settings link pending, and waits for the settings. */
    private fun settings(): AppScreen {
        val screen = AppScreen(controller.setup().get())
        screen.signIn(StubBackend.BEN_EMAIL, StubBackend.BEN_PASSWORD)
        screen.waitFor("settings") { "d-settings" in tags() && "News and offers" in texts() }
        return screen
    }

    /**
     * Finds exactly one node whose content description contains label and which has a state
     * description, and reports whether that state reads "on". single fails the test if none or
     * several match.
     */
    private fun AppScreen.switchOn(label: String): Boolean = nodes().single {
        it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true &&
            it.config.getOrNull(SemanticsProperties.StateDescription) != null
    }.config[SemanticsProperties.StateDescription] == "on"

    @Test
    fun devicesAreListedOneRenamedAndTheOtherRemoved() {
        val backend = TestBackend.restart()
        val screen = settings()
        // A tablet signs in too; the settings opened again list both.
        val ben = backend.account(StubBackend.BEN_EMAIL)
        // The returned device's name is also set to "Tablet", since the rename and removal labels
        // below are built from that name.
        backend.state.addDevice(ben.id, "Tablet").name = "Tablet"
        controller.get().onBackPressedDispatcher.onBackPressed()
        screen.waitFor("home") { "d-settings" !in tags() }
        controller.newIntent(settingsLink)
        // Each listed device carries a tag beginning "d-device:", so this count shows the reopened
        // list has both.
        screen.waitFor("two devices") { tags().count { it.startsWith("d-device:") } == 2 }
        // The TV is the device the app's own sign-in added. Its name is read from the backend
        // because the rename label is built from it.
        val tv = backend.state.devicesOf(ben.id).single { it.name != "Tablet" }
        screen.click("Rename ${tv.name}")
        screen.waitFor("rename field") { "Device name" in texts() }
        screen.type("Device name", "Den TV")
        screen.click("Save")
        screen.waitFor("renamed") { "Den TV" in texts() && "Device name" !in texts() }
        assertEquals("Den TV", tv.name)
        screen.click("Remove Tablet")
        screen.waitFor("confirmation") { "Confirm removing Tablet" in texts() }
        // Removal takes two clicks: the first only brings up the confirmation.
        screen.click("Confirm removing Tablet")
        screen.waitFor("removed") { "Removed Tablet" in texts() && tags().count { it.startsWith("d-device:") } == 1 }
        assertEquals(listOf("Den TV"), backend.state.devicesOf(ben.id).map { it.name })
    }

    @Test
    fun aRenameTheServerRefusesShowsItsFailure() {
        val backend = TestBackend.restart()
        val screen = settings()
        val tablet = backend.state.addDevice(backend.account(StubBackend.BEN_EMAIL).id, "Tablet").apply { name = "Tablet" }
        controller.get().onBackPressedDispatcher.onBackPressed()
        screen.waitFor("home") { "d-settings" !in tags() }
        controller.newIntent(settingsLink)
        screen.waitFor("tablet") { "d-device:${tablet.id}" in tags() }
        // Removed elsewhere after the list was shown: the server refuses the valid name.
        backend.state.removeDevice(tablet.id)
        screen.click("Rename Tablet")
        screen.waitFor("rename field") { "Device name" in texts() }
        screen.type("Device name", "Den Tablet")
        screen.click("Save")
        // The failure shows while the rename field stays open.
        screen.waitFor("failure shown") { "Couldn't load this. Try again." in texts() && "Device name" in texts() }
    }

    @Test
    fun notificationPaletteAndPlaybackChoicesStayAfterReopening() {
        TestBackend.restart()
        val screen = settings()
        // Waits for a clickable node whose content description is exactly "News and offers" before
        // reading its switch.
        screen.waitFor("notification setting") { nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("News and offers") && SemanticsActions.OnClick in it.config } }
        assertTrue(!screen.switchOn("News and offers"))
        screen.click("News and offers")
        screen.click("Night")
        screen.click("Audio later")
        // One press of Audio later shows as "+0.1 s".
        screen.waitFor("audio later") { "+0.1 s" in texts() }
        controller.get().onBackPressedDispatcher.onBackPressed()
        screen.waitFor("home") { "d-settings" !in tags() }
        controller.newIntent(settingsLink)
        screen.waitFor("settings again") { "d-settings" in tags() && "+0.1 s" in texts() && switchOn("News and offers") }
        val prefs = controller.get().getSharedPreferences("settings", Context.MODE_PRIVATE)
        // The palette choice is stored in the "settings" preferences under "palette" as the name
        // NIGHT.
        assertEquals("NIGHT", prefs.getString("palette", null))
    }

    @Test
    fun aTakenHandleIsRefusedAndAFreeOneTaken() {
        TestBackend.restart()
        val screen = settings()
        screen.waitFor("handle") { "Your handle: @ben" in texts() }
        // ada's handle is taken, so this first change is refused.
        screen.type("New handle", "ada")
        screen.click("Change handle")
        screen.waitFor("refused") { "That handle is taken." in texts() }
        screen.type("New handle", "benji")
        screen.click("Change handle")
        screen.waitFor("taken") { "Your handle: @benji" in texts() && "That handle is taken." !in texts() }
    }

    @Test
    fun signOutReturnsToSignInAndEndsTheSession() {
        val backend = TestBackend.restart()
        val screen = settings()
        screen.click("Sign out")
        screen.waitFor("sign-in screen") { "Sign in" in texts() && "Email" in texts() }
        val ben = backend.account(StubBackend.BEN_EMAIL)
        // Sign-out must also end ben's sessions on the server, not only return to the sign-in
        // screen.
        assertTrue(backend.state.sessions.values.none { it.accountId == ben.id })
    }

    @Test
    fun deletingTheAccountSignsOut() {
        val backend = TestBackend.restart()
        val screen = settings()
        screen.click("Delete account")
        screen.waitFor("confirmation") { "Delete my account" in texts() }
        screen.type("Password", StubBackend.BEN_PASSWORD)
        screen.click("Delete my account")
        // The first attempt, with only the password, is refused until the confirmation word is
        // typed.
        screen.waitFor("word asked") { "Type the confirmation text exactly." in texts() }
        screen.type("Type DELETE", "DELETE")
        screen.click("I understand this deletes my account and its profiles")
        // The second attempt has the typed word, the acknowledgement and the password.
        screen.type("Password", StubBackend.BEN_PASSWORD)
        screen.click("Delete my account")
        screen.waitFor("sign-in screen") { "Sign in" in texts() && "Email" in texts() }
        assertTrue(backend.state.accounts.values.none { it.email == StubBackend.BEN_EMAIL })
    }
}
