/*
 * Robolectric tests read home rows, browse screens, titles, search, people and scores through an
 * Install against a stub backend, and drive SearchQuery with a clock that runs everything at once.
 * Catalogue failures are caught with apiError and checked by code or by the message
 * catalogueFailure maps them to. The backend is closed after each test.
 */
package tv.dorvonor.core.net

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.StubBackend
import tv.dorvonor.core.R

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private val backend = StubBackend.start()
    private val tv = Install(backend)

    @After fun stop() = backend.close()

    @Test fun homeRowsAndScreens() {
        // Asking for 2 rows returns only the first two, and the first is ranked with more items to
        // page through.
        val home = tv.catalogue.home(null, "en", rows = 2)
        assertEquals(listOf("trending", "new"), home.rows.map { it.id })
        assertTrue(home.rows[0].ranked && home.rows[0].hasMore)
        // Page 1 of the trending row for region US comes back with its page number and the next
        // items.
        val next = tv.browse.row("trending", "US", null, "en", page = 1)
        assertEquals(1 to listOf("tt0100001", "tt0200002", "tt0100002"), next.page to next.row.items.map { it.id })
        // A profile's home region filters what the rows hold.
        val kids = tv.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD).let { tv.account.profiles().profiles[1] }
        assertEquals("GB", tv.catalogue.home(kids.id, "en").region)
        assertTrue(tv.browse.screen("series", null, "en").rows.flatMap { it.items }.all { it.type == "series" })
        // A screen kind the backend does not know is rejected as invalid-input.
        assertEquals("invalid-input", apiError { tv.browse.screen("music", null, "en") }.code)
    }

    @Test fun titleWithSeasonsCastAndTrailers() {
        val title = tv.catalogue.title("series", "tt0200001", null, "en")
        assertEquals(listOf(3, 2), title.seasons.map { it.episodes.size })
        assertEquals("Departure", title.seasons[0].episodes[0].title)
        assertEquals(listOf("Mara Lindqvist", "Ruth Penhallow"), title.cast.map { it.person.name })
        assertEquals(listOf("fl_s1_trail"), title.trailers.map { it.key })
        // A series id asked for as a movie is not found, which maps to the title-not-found
        // message.
        val missing = apiError { tv.catalogue.title("movie", "tt0200001", null, "en") }
        assertEquals(Msg(R.string.dorvonor_title_not_found), catalogueFailure(missing))
    }

    @Test fun searchPeopleAndScores() {
        assertEquals(listOf("tt0100001", "tt0100003", "tt0200001"), tv.catalogue.search("mara", null, "en").items.map { it.id })
        val person = tv.people.person(501, null, "en")
        assertEquals(listOf("tt0100001", "tt0100003"), person.movies.map { it.id })
        assertEquals("Mara Lindqvist is an actor known for coastal dramas.", person.bio)
        // rt has three outcomes: scores with a missing second value, None for a title with no
        // scores, and Pending for an id the backend does not know.
        assertEquals(RtAnswer.Scores(RtScore(64, null)), tv.people.rt("tt0100002"))
        assertEquals(RtAnswer.None, tv.people.rt("tt0100003"))
        assertEquals(RtAnswer.Pending, tv.people.rt("tt0999999"))
    }

    @Test fun searchQueryRunsTheDebouncedFetch() {
        val states = mutableListOf<SearchState>()
        // after runs its action at once and background runs its work on the calling thread, so set
        // finishes its debounced fetch before returning.
        val clock = object : SearchClock {
            override fun after(delayMs: Long, action: () -> Unit): () -> Unit { action(); return {} }
            override fun <T> background(work: () -> T, done: (Result<T>) -> Unit) = done(runCatching(work))
        }
        val query = SearchQuery({ tv.catalogue.search(it, null, "en").items }, clock, { states += it })
        // Spaces are trimmed and collapsed before the search, and the Done state carries the
        // cleaned query.
        query.set("  glass   meridian ")
        assertEquals(SearchState.Done("glass meridian", tv.catalogue.search("glass meridian", null, "en").items), query.state)
        // A one-letter query ends in Idle instead of a search.
        query.set("x")
        assertEquals(SearchState.Idle, states.last())
    }
}
