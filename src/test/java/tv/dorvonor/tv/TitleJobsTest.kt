/*
 * Drives MainActivity under Robolectric through search, title detail, the trailer and the person
 * page. Each test calls home(), which restarts the backend, sets up the activity and signs in as
 * ben, and then acts through AppScreen. AppScreen's click, type and waitFor, read against its
 * texts() and tags(), carry every step and check. System intents reach the already running
 * activity through controller.newIntent. The offline cases close TestBackend.backend mid-test and
 * restart it before pressing Retry.
 */
package tv.dorvonor.tv

import android.app.Activity
import android.app.SearchManager
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.speech.RecognizerIntent
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.backend.StubBackend

/** Search, title detail, trailers and the person page, reached from the open profile (jobs 18-21). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TitleJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own controller; setup() runs
     * only in home(), and newIntent, get() and closeApp all act on that one activity.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }

    @After
    fun stopBackend() {
        closeApp(controller)
    }

    /** Signs in as ben (one profile, no PIN) and waits for his home. */
    private fun home(): AppScreen {
        // Restarted ahead of setup(), so the backend is up before the activity starts.
        TestBackend.restart()
        val screen = AppScreen(controller.setup().get())
        screen.signIn(StubBackend.BEN_EMAIL, StubBackend.BEN_PASSWORD)
        screen.waitFor("home rows") { "Trending now" in texts() }
        return screen
    }

    /** The system's search intent, as the TV's search hands it to the running app. */
    private fun searchIntent(query: String) {
        // newIntent hands the intent to the activity that is already running instead of starting
        // another one, as the system does for a running app.
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query))
    }

    @Test
    fun searchIntentTypedAndSpokenQueriesShowTheirMatchesAndAMatchOpens() {
        val screen = home()
        // A speech recogniser is installed, so the voice button shows.
        shadowOf(controller.get().packageManager).addResolveInfoForIntent(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "speech"; name = "Recognizer" } },
        )
        // The router passes the intent's query through its own (hidden) pattern as written: every
        // character comes out spaced, so "rl" searches "r l", which "harbour lights" holds.
        searchIntent("rl")
        // Both the header and a match are required in the same poll, so a header shown before its
        // results arrive does not pass.
        screen.waitFor("results for the intent's query") { "Results for “r l”" in texts() && "Harbour Lights" in texts() }
        // The field is found by its label, and typing replaces the query the intent put there.
        screen.type("Search movies and shows", "ferry")
        screen.waitFor("results for the typed query") { "Results for “ferry”" in texts() && "The Ferry Line" in texts() }
        // Checked only after the new query's match shows, so it proves the list was replaced and
        // not appended to.
        assertFalse("the earlier query's match is gone", "Harbour Lights" in screen.texts())
        assertTrue("a series is listed under Series", "search-section:series" in screen.tags())
        screen.type("Search movies and shows", "zzqx")
        screen.waitFor("the empty state") { "No results." in texts() }
        // Clear empties the query: the field's text and the results go.
        screen.click("Clear")
        // All three must hold together: the empty state, the typed text and the clear button (tag
        // search-clear) are gone.
        screen.waitFor("the query cleared") { "No results." !in texts() && "zzqx" !in texts() && "search-clear" !in tags() }
        // By voice: the recogniser's first answer is searched.
        screen.click("Voice search")
        // Robolectric records the start instead of launching the recogniser; this takes that
        // record so its intent can be answered.
        val asked = shadowOf(controller.get()).nextStartedActivityForResult
        assertTrue(asked.intent.action == RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        // The header later shows "glass": the first answer is trimmed and the second one, "class",
        // is not used.
        shadowOf(controller.get()).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(" glass ", "class")))
        screen.waitFor("results for the spoken query") { "Results for “glass”" in texts() && "Glass Meridian" in texts() }
        // A match opens its title.
        screen.click("Glass Meridian")
        screen.waitFor("its detail") { "title-name" in tags() && "A navigator charts a sea that moves." in texts() }
    }

    /**
     * Goes through the OnBackPressedDispatcher, so the app's registered back callbacks run as they
     * would for the Back key.
     */
    private fun back() = controller.get().onBackPressedDispatcher.onBackPressed()

    @Test
    fun movieDetailShowsItsSectionsAndSaveAndLikePersist() {
        val screen = home()
        screen.click("Glass Meridian")
        screen.waitFor("the movie's detail") { "A navigator charts a sea that moves." in texts() && "Save" in texts() }
        screen.waitFor("its score") { "Critics score 93%" in texts() && "Audience score 90%" in texts() }
        assertTrue("cast and role", "Oriane Sall" in screen.texts() && "Captain Ora" in screen.texts())
        assertTrue("its trailer", "Official trailer" in screen.texts())
        // A series detail would carry the "seasons" tag, as showDetailListsItsSeasonsAndEpisodes
        // relies on through its season buttons.
        assertFalse("a movie has no seasons", "seasons" in screen.tags())
        screen.click("Save")
        screen.waitFor("saved") { "Saved" in texts() }
        screen.click("Like")
        screen.waitFor("liked") { "Liked" in texts() }
        // Opened again, the marks are read back from the stand-in.
        back()
        screen.waitFor("the home again") { "home" in tags() }
        screen.click("Glass Meridian")
        screen.waitFor("the marks kept") { "Saved" in texts() && "Liked" in texts() }
        // The button's label is now "Saved", so clicking it by that label toggles the mark off and
        // the label returns to "Save".
        screen.click("Saved")
        screen.waitFor("unsaved") { "Save" in texts() }
    }

    @Test
    fun showDetailListsItsSeasonsAndEpisodes() {
        val screen = home()
        screen.click("The Ferry Line")
        screen.waitFor("the show's episodes") { "1. Departure" in texts() && "3. Landing" in texts() }
        screen.waitFor("its score") { "Critics score 81%" in texts() }
        screen.click("Season 2")
        // "1. Departure" must vanish, so season 2's episodes replace season 1's rather than being
        // added below them.
        screen.waitFor("season 2's episodes") { "1. New Route" in texts() && "1. Departure" !in texts() }
    }

    @Test
    fun castMemberOpensThePersonPageAndItsTitlesOpen() {
        val screen = home()
        screen.click("The Ferry Line")
        screen.waitFor("the cast") { "Mara Lindqvist" in texts() }
        screen.click("Mara Lindqvist")
        screen.waitFor("the person page") { "person-name" in tags() && "Mara Lindqvist is an actor known for coastal dramas." in texts() }
        // Any text containing the word fails, not just an exact match.
        assertFalse("the licence credit is dropped", screen.texts().any { "Wikipedia" in it })
        assertTrue("born and known for", "1984 · Actor" in screen.texts())
        assertTrue("movies and series rails", "person-rail:movie" in screen.tags() && "person-rail:series" in screen.tags())
        screen.click("Night Orchard")
        // The person-name tag being gone shows the person page was left, not overlaid.
        screen.waitFor("the title from the filmography") { "title-name" in tags() && "Night Orchard" in texts() && "person-name" !in tags() }
        back()
        // One Back returns to the person page, not to the home.
        screen.waitFor("the person page again") { "person-name" in tags() }
    }

    /** The WebView the trailer's renderer put on screen. */
    private fun webView(): WebView? {
        // Depth-first over the view tree; the first WebView met in child order is returned, null
        // when there is none.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(controller.get().window.decorView)
    }

    /** The page's bridge call, as the embedded player makes it. */
    private fun bridge(view: WebView, call: String) {
        // Robolectric's shadow keeps the objects passed to addJavascriptInterface, looked up here
        // by the name "Dorvonor". The named method is called reflectively with no arguments, so
        // "playing" and "ended" must be no-argument methods on that object.
        val bridge = shadowOf(view).getJavascriptInterface("Dorvonor")
        bridge.javaClass.getDeclaredMethod(call).apply { isAccessible = true }.invoke(bridge)
    }

    @Test
    fun titleTrailerPlaysWithItsKeysAndGoesWhenEnded() {
        val screen = home()
        screen.click("Glass Meridian")
        screen.waitFor("the trailer") { "hero-trailer" in tags() }
        val view = webView()!!
        val page = shadowOf(view).lastLoadDataWithBaseURL
        assertEquals("https://www.youtube-nocookie.com", page.baseUrl)
        // The key must appear both in the page's keys list and as the player's videoId.
        assertTrue("the title's key", "var keys=['gm_final_tr']" in page.data && "videoId:'gm_final_tr'" in page.data)
        // Sound on: the page unmutes when ready.
        assertTrue("e.target.unMute();" in page.data)
        bridge(view, "playing")
        // It shows 6.5 s after playing starts (the scope's delay runs on the real clock).
        screen.waitFor("the sound button once it plays", timeoutMs = 120_000) { "Trailer sound on" in texts() }
        screen.click("Trailer sound on")
        screen.waitFor("sound off") { "Trailer sound off" in texts() }
        // The shadow records the last script passed to evaluateJavascript, here the call that
        // turns the sound off.
        assertEquals("sound(false)", shadowOf(view).lastEvaluatedJavascript)
        bridge(view, "ended")
        // Both the trailer's tag and its sound button go once the page reports the end.
        screen.waitFor("the trailer gone") { "hero-trailer" !in tags() && "Trailer sound off" !in texts() }
    }

    @Test
    fun leavingATitleStopsItsTrailerPage() {
        val screen = home()
        screen.click("Glass Meridian")
        screen.waitFor("the trailer") { "hero-trailer" in tags() }
        val view = webView()!!
        back()
        screen.waitFor("the home again") { "home" in tags() }
        // The page is blanked and the WebView destroyed, so the trailer's sound ends with the screen.
        assertEquals("about:blank", shadowOf(view).lastLoadedUrl)
        assertTrue("destroyed", shadowOf(view).wasDestroyCalled())
    }

    @Test
    fun offlinePersonPageShowsTheNameAndRetryLoadsIt() {
        val screen = home()
        screen.click("The Ferry Line")
        screen.waitFor("the cast") { "Mara Lindqvist" in texts() }
        // The cast was loaded before the close, so the card still shows the name; only the person
        // request fails.
        TestBackend.backend!!.close()
        screen.click("Mara Lindqvist")
        // The page keeps the tapped person's name alongside the offline message.
        screen.waitFor("the failure") { "Couldn't load this person. You're offline." in texts() && "Mara Lindqvist" in texts() }
        // Restarted before Retry, so the retried request finds the backend up.
        TestBackend.restart()
        screen.click("Retry")
        screen.waitFor("the page after retry") { "Mara Lindqvist is an actor known for coastal dramas." in texts() }
    }

    @Test
    fun failedSearchRetriesTheSameQuery() {
        val screen = home()
        // The search screen is opened with results first, so the later failure comes from a typed
        // query on that screen.
        searchIntent("rl")
        screen.waitFor("results") { "Harbour Lights" in texts() }
        TestBackend.backend!!.close()
        screen.type("Search movies and shows", "copper")
        screen.waitFor("the failure") { "search-failed" in tags() }
        TestBackend.restart()
        screen.click("Retry")
        // Retry repeats "copper", the query that failed, not the earlier intent's query.
        screen.waitFor("results after retry") { "Results for “copper”" in texts() && "Copper Season" in texts() }
    }
}
