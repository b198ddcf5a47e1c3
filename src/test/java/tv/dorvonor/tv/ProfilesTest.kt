/*
 * Signs in as ada, moves from the profile picker into management through "Add profile", and drives
 * the editor to add, rename, lock, unlock and delete profiles. Each step is checked both on screen
 * and in the backend's state. Every test restarts the backend before openManage, so ada starts
 * from the same profiles. The controller is built lazily on its first use in openManage and closed
 * after each test.
 */
package tv.dorvonor.tv

import android.os.Looper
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

/** Managing profiles from the picker's "Add profile", against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ProfilesTest {
    /**
     * Built lazily, so the setup() call in openManage is its first use.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }

    @After
    fun stopBackend() {
        closeApp(controller)
    }

    /**
     * Waits for the picker before clicking "Add profile", and returns only once the management
     * list is showing.
     */
    private fun openManage(): AppScreen {
        val screen = AppScreen(controller.setup().get())
        screen.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD)
        screen.waitFor("profile list") { "Who's watching?" in texts() }
        screen.click("Add profile")
        screen.waitFor("manage profiles") { "Manage profiles" in texts() }
        return screen
    }

    @Test
    fun profileIsAddedEditedLockedUnlockedAndDeleted() {
        val backend = TestBackend.restart()
        val screen = openManage()
        // The free tier holds two profiles: Kids goes first.
        screen.click("Kids, locked")
        screen.waitFor("editor") { "Edit profile" in texts() }
        screen.click("Delete profile")
        screen.waitFor("Kids gone") { "Manage profiles" in texts() && "Kids" !in texts() }

        screen.click("Add profile")
        // A new profile's editor counts as ready once both the name field and the Owl avatar
        // choice are shown.
        screen.waitFor("new profile editor") { "Profile name" in texts() && "Owl" in texts() }
        screen.type("Profile name", "Theo")
        screen.click("Owl")
        screen.click("Teal")
        screen.click("Region: none")
        screen.waitFor("regions") { "France" in texts() }
        screen.click("France")
        screen.waitFor("editor again") { "Region: France" in texts() }
        screen.click("Save")
        screen.waitFor("added") { "Profile added: Theo" in texts() }
        val theo = backend.state.profiles.values.single { it.name == "Theo" }
        // The choices Owl, Teal and France reach the server as the avatar id, colour value and
        // region code this list holds.
        assertEquals(listOf("owl", "#0f7173", "FR"), listOf(theo.avatarId, theo.avatarColor, theo.homeRegion))

        screen.click("Theo")
        screen.waitFor("editor") { "Edit profile" in texts() }
        screen.type("Profile name", "Theodore")
        screen.click("Save")
        screen.waitFor("renamed") { "Profile saved: Theodore" in texts() }

        screen.click("Theodore")
        screen.waitFor("editor") { "Edit profile" in texts() }
        screen.type("New PIN", "4321")
        screen.type("Repeat the new PIN", "4321")
        screen.click("Save PIN")
        screen.waitFor("PIN saved") { "PIN saved: Theodore" in texts() }
        // theo was read before the rename and is checked again here and after the PIN removal.
        // These assertions rely on the backend changing that same profile object.
        assertEquals("4321", theo.pin)

        // Back closes the editor, then management; the picker now asks for the new PIN.
        controller.get().onBackPressedDispatcher.onBackPressed()
        screen.waitFor("list") { "Manage profiles" in texts() }
        screen.click("Done")
        screen.waitFor("picker") { "Who's watching?" in texts() }
        // A profile with a PIN is labelled with ", locked", so the new PIN shows in the label the
        // picker uses.
        screen.click("Theodore, locked")
        screen.waitFor("PIN entry") { "Enter the PIN for Theodore" in texts() }
        controller.get().onBackPressedDispatcher.onBackPressed()
        screen.waitFor("picker") { "Who's watching?" in texts() }

        screen.click("Add profile")
        screen.waitFor("manage") { "Manage profiles" in texts() }
        screen.click("Theodore, locked")
        // Removing a PIN asks for the current one first.
        screen.waitFor("editor") { "Current PIN" in texts() }
        screen.type("Current PIN", "4321")
        screen.click("Remove PIN")
        screen.waitFor("PIN removed") { "PIN removed: Theodore" in texts() }
        assertEquals(null, theo.pin)
        screen.click("Delete profile")
        screen.waitFor("deleted") { "Manage profiles" in texts() && "Theodore" !in texts() }
        assertTrue(backend.state.profiles.values.none { it.name == "Theodore" })
    }

    @Test
    fun emptyNameIsRefused() {
        val backend = TestBackend.restart()
        val screen = openManage()
        screen.click("Add profile")
        screen.waitFor("new profile editor") { "Profile name" in texts() }
        screen.type("Profile name", "   ")
        screen.click("Save")
        screen.waitFor("name refused") { "Enter a profile name." in texts() }
        // The whitespace-only name stays refused: ada still has the two profiles she started with.
        assertEquals(2, backend.state.profilesOf(backend.account(StubBackend.ADA_EMAIL).id).size)
    }

    /** Save with nothing changed closes the editor without a save (no notice). */
    @Test
    fun unchangedProfileClosesWithoutASave() {
        TestBackend.restart()
        val screen = openManage()
        screen.click("ada")
        screen.waitFor("editor") { "Edit profile" in texts() }
        screen.click("Save")
        screen.waitFor("list") { "Manage profiles" in texts() && "Edit profile" !in texts() }
        // No notice beginning "Profile saved" may be left on screen.
        assertTrue(screen.texts().none { it.startsWith("Profile saved") })
    }
}
