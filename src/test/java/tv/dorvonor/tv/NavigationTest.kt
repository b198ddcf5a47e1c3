package tv.dorvonor.tv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stub.backend.StubBackend

/** The open profile's routes: what opens from the home and from links, and Back. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NavigationTest {
    private lateinit var controller: ActivityController<MainActivity>

    @After
    fun stopBackend() {
        closeApp(controller)
    }

    /** A link to this app as the router takes it (a web link with no host). */
    private fun link(fragment: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https:///#/$fragment"))

    /** Starts the app (with [intent]) and signs in as ben, whose one profile opens without a PIN. */
    private fun signIn(intent: Intent? = null): AppScreen {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        val screen = AppScreen(controller.setup().get())
        screen.signIn(StubBackend.BEN_EMAIL, StubBackend.BEN_PASSWORD)
        return screen
    }

    private fun back() = controller.get().onBackPressedDispatcher.onBackPressed()

    @Test
    fun homeItemOpensItsTitleAndBackReturns() {
        TestBackend.restart()
        val screen = signIn()
        // The stand-in's account has no subscription, so the home offers the plans.
        screen.waitFor("home rows and the plans banner") { "Trending now" in texts() && "billing-banner" in tags() }
        screen.click("Glass Meridian")
        screen.waitFor("the title route") { "home" !in tags() }
        back()
        screen.waitFor("the home again") { "home" in tags() && "Trending now" in texts() }
        back()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue("Back from the home leaves the app", controller.get().isFinishing)
    }

    @Test
    fun moviesLinkBrowsesByGenre() {
        TestBackend.restart()
        val screen = signIn(link("movies"))
        screen.waitFor("the movie categories") { "Drama" in texts() && "All movies" in texts() }
        assertFalse("series are not among the movies", "The Ferry Line" in screen.texts())
        screen.click("Drama")
        screen.waitFor("the drama movies") { "Harbour Lights" in texts() && "Copper Season" in texts() }
        assertFalse("Glass Meridian" in screen.texts())
        back()
        screen.waitFor("the categories again") { "Copper Season" !in texts() && "Drama" in texts() }
    }

    @Test
    fun moviesWhoseCategoriesFailToLoadOfferRetry() {
        TestBackend.restart()
        val screen = signIn()
        screen.waitFor("the home") { "Trending now" in texts() }
        TestBackend.backend!!.close()
        controller.newIntent(link("movies"))
        screen.waitFor("the failure and its retry") { "home" !in tags() && "Try again" in texts() }
        TestBackend.restart()
        screen.click("Try again")
        screen.waitFor("the movie categories") { "Drama" in texts() && "All movies" in texts() }
    }

    @Test
    fun theSameLinkAgainOpensItsRouteAgain() {
        TestBackend.restart()
        val screen = signIn(link("movies"))
        screen.waitFor("the movie categories") { "All movies" in texts() }
        back()
        screen.waitFor("the home") { "home" in tags() && "All movies" !in texts() }
        // The drain (ActionSuspendLambda 6) cleared the first link, so the same one opens again.
        controller.newIntent(link("movies"))
        screen.waitFor("the movie categories again") { "All movies" in texts() && "home" !in tags() }
    }

    @Test
    fun rowLinkPagesTheRowAndAnUnknownRowOffersRetry() {
        TestBackend.restart()
        val screen = signIn(link("shows?row=no-such-row"))
        screen.waitFor("the failed row") { "Try again" in texts() }
        // A second link arrives while the app runs.
        controller.newIntent(link("shows?row=trending"))
        // Six titles at three a page: the second page follows the first.
        screen.waitFor("the whole row") { "Glass Meridian" in texts() && "Copper Season" in texts() }
        back()
        screen.waitFor("the failed row again") { "Try again" in texts() }
    }

    @Test
    fun libraryShowsSavedTitlesAGenreNarrowsThemAndAnEmptyWatchedFilter() {
        val backend = TestBackend.restart()
        val ben = backend.state.profiles.values.single { it.name == "ben" }
        for ((id, name) in listOf("tt0100001" to "Harbour Lights", "tt0100004" to "Paper Kites")) {
            backend.state.putMedia(ben, "library", "movie:$id", JSONObject().put("mediaType", "movie").put("title", name))
        }
        val screen = signIn(link("library"))
        screen.waitFor("the saved movies") { "Harbour Lights" in texts() && "Paper Kites" in texts() }
        // Genre: All genres -> the movies' first genre once BrowseViewModel has them (Drama): Paper Kites goes.
        screen.waitFor("the Drama filter") {
            if ("Genre: All genres" in texts()) click("Genre: All genres")
            "Genre: Drama" in texts() && "Harbour Lights" in texts() && "Paper Kites" !in texts()
        }
        // Watched: All -> Watched; ben watched neither.
        screen.click("Watched: All")
        screen.waitFor("an empty filter result") { "Watched: Watched" in texts() && "Harbour Lights" !in texts() && "Paper Kites" !in texts() }
    }

    @Test
    fun discoverShowsTheLibraryFiltersAndDownloadsDrawsNothing() {
        TestBackend.restart()
        val screen = signIn(link("discover"))
        // The code has no other screen under Discover than the library under its DiscoverScreen filters.
        screen.waitFor("the discover filters") { "picker" in tags() && "Type: Movie" in texts() }
        // Nor any downloads screen: its route draws nothing, and Back returns.
        controller.newIntent(link("downloads"))
        screen.waitFor("the downloads route") { "picker" !in tags() && "home" !in tags() }
        back()
        screen.waitFor("the discover filters again") { "Type: Movie" in texts() }
    }
}
