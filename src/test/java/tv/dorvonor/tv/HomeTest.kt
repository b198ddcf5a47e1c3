package tv.dorvonor.tv

import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.backend.StubBackend

/** The open profile's home against the backend stand-in's catalogue. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HomeTest {
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }

    @After
    fun stopBackend() {
        // The home's rows go away with the activity, so no frame is left pending for the next test.
        closeApp(controller)
    }

    /** Starts the app and signs in as ben, whose one profile opens without a PIN. */
    private fun signIn(): AppScreen {
        val screen = AppScreen(controller.setup().get())
        screen.signIn(StubBackend.BEN_EMAIL, StubBackend.BEN_PASSWORD)
        return screen
    }

    @Test
    fun openProfileShowsItsRowsAndWhatItCanResume() {
        val backend = TestBackend.restart()
        val ben = backend.state.profiles.values.single { it.name == "ben" }
        backend.state.recordProgress(ben.id, "movie:tt0100002", 1800.0, 5880.0)
        val screen = signIn()
        screen.waitFor("home rows") { "Trending now" in texts() && "Continue watching" in texts() }
        assertTrue("Glass Meridian" in screen.texts())
        assertTrue("rail:continue" in screen.tags() && "Copper Season" in screen.texts())
    }

    @Test
    fun aHomeThatFailsToLoadOffersRetry() {
        val backend = TestBackend.restart()
        val rows = backend.state.data.remove("home")
        val screen = signIn()
        screen.waitFor("the home's failure") { "Retry" in texts() }
        assertTrue(screen.texts().toString(), "Couldn't load this. Try again." in screen.texts())
        backend.state.data.put("home", rows)
        screen.click("Retry")
        screen.waitFor("home rows") { "Trending now" in texts() && "Glass Meridian" in textsUnder("hero") }
    }

    @Test
    fun heroShowsTheFeaturedTitleAndOpensIt() {
        TestBackend.restart()
        val screen = signIn()
        // The featured titles are the first row's: Trending now starts with Glass Meridian.
        screen.waitFor("the hero") { "Glass Meridian" in textsUnder("hero") && "A navigator charts a sea that moves." in textsUnder("hero") }
        screen.clickTag("hero")
        screen.waitFor("the featured title's page") { "title-name" in tags() && "Glass Meridian" in texts() && "Save" in texts() }
        controller.get().onBackPressedDispatcher.onBackPressed()
        screen.waitFor("the home again") { "home" in tags() && "Glass Meridian" in textsUnder("hero") }
    }

    @Test
    fun aHomeRowPagesInPlace() {
        TestBackend.restart()
        val screen = signIn()
        // Trending now holds six titles at three a page: the second page follows the first in the row.
        screen.waitFor("the row's second page") {
            textsUnder("row:trending").containsAll(listOf("Glass Meridian", "Night Orchard", "Harbour Lights", "Quiet Valley"))
        }
    }
}
