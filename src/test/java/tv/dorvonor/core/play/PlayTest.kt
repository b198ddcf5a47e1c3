/*
 * Opens playback of one movie with Play against StubBackend and checks the lease, the copy tier,
 * the direct link, event reports and lease loss, plus the link and token checks. deps builds
 * PlayDeps from the signed-in install's HTTP client and origin. It adds a Scheduler over a
 * one-thread executor, whose returned cancel stops the future without interrupting it. Play.open
 * takes a loss callback, and cases that expect no loss make it throw.
 */
package tv.dorvonor.core.play

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.PlayRoutes
import stub.backend.StubBackend
import tv.dorvonor.core.net.Install
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    private val backend = StubBackend.start()
    private val tv = Install(backend).also { it.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD) }
    private val timers = Executors.newSingleThreadScheduledExecutor()
    private val movie = ContentRef("movie", "tt0100001", "Harbour Lights")

    private fun deps(store: CapsStore? = null) = PlayDeps(
        api = HttpPlayApi(tv.http),
        origin = tv.http.origin,
        store = store,
        scheduler = Scheduler { ms, work -> timers.schedule({ work() }, ms, TimeUnit.MILLISECONDS).let { f -> { f.cancel(false); Unit } } },
    )

    private val report = DeviceCaps.Report("android-tv", "test", 1080, emptyList(), emptyList(), emptyList())

    /**
     * shutdownNow drops pending timer work before the backend closes, so no scheduled Play task
     * reaches a closed server.
     */
    @After fun stop() {
        timers.shutdownNow()
        backend.close()
    }

    @Test fun openPlansLeasesResolvesADirectLinkAndReports() {
        val play = Play.open(movie, Preferences(audio = null), null, deps()) { throw AssertionError("lost: ${it.code}") }
        val served = PlayRoutes.of(backend.state)
        // The backend's lease record must be unreleased and bound to this play's id.
        assertTrue(served.leases.getValue(play.leaseId!!).let { !it.released && it.playbackId == play.playId })
        // The free tier caps the copy at 720p.
        assertEquals("720p" to "cp-movie-tt0100001-720p", play.tier to play.copyId)
        val link = play.direct()
        assertTrue(link.url, link.url.startsWith("https://localhost:") && link.url.endsWith(".wav"))
        assertEquals("native", link.transport)
        play.report("first-frame")
        // Reports are kept per play id, and exactly the one event sent is expected.
        assertEquals(listOf("first-frame"), served.reports.getValue(play.playId).map { it.getString("event") })
        play.close()
        assertTrue(served.leases.getValue(play.leaseId!!).released)
    }

    @Test fun aStaleCapsHashIsAnsweredWithTheReportAndTheChooserLeadsToACopy() {
        // The store claims the server knows this device; the server asks for the report (428) and gets it.
        val stale = object : CapsStore {
            // Preset to the hash of this report's JSON, so the store claims the server already
            // knows these caps.
            var value: String? = DeviceCaps.hashOf(DeviceCaps.json(report))
            override fun get() = value
            override fun set(value: String) { this.value = value }
        }
        val play = Play.open(movie, Preferences(audio = "de"), report, deps(stale)) {}
        // No German copy: the viewer chooses.
        assertTrue(play.choosing)
        // rows() yields pairs; the second element of the first pair carries the copy to choose.
        val row = play.chooser!!.rows().first().second
        val answer = play.choose(row.copyId)
        assertEquals(row.copyId, answer.copyId)
        assertFalse(play.choosing)
        assertNotNull(play.direct())
        play.close()
    }

    @Test fun aLostLeaseEndsPlaybackWithTheLeasesError() {
        var lost: PlayError? = null
        val play = Play.open(movie, Preferences(audio = null), null, deps()) { lost = it }
        PlayRoutes.revoke(backend.state, play.leaseId!!)
        // The heartbeat must find the revoke: the loss callback gets lease-lost with 409, and the
        // lease ends closed.
        play.lease.heartbeat()
        assertEquals("lease-lost" to 409, lost!!.code to lost!!.status)
        assertTrue(play.lease.closed)
        assertFalse(play.ensureLease())
        // After the loss, next throws the same lease-lost PlayError.
        assertEquals("lease-lost", runCatching { play.next("stall") }.exceptionOrNull().let { (it as PlayError).code })
    }

    @Test fun directLinksAndTokensFailClosed() {
        val origin = "https://app.streaming.example"
        val now = System.currentTimeMillis()
        fun link(url: String, expiresAt: Long = now + 60_000) =
            org.json.JSONObject().put("url", url).put("expiresAt", expiresAt).put("transport", "native")
        // A block that returns normally makes the cast of null throw, which fails the test.
        fun code(block: () -> Unit) = (runCatching(block).exceptionOrNull() as PlayError).code
        assertEquals("https://cdn.example/a.mp4", Play.parseDirect(link("https://cdn.example/a.mp4"), origin, now).url)
        // Not https, the API origin itself, a fragment, expired: all refused.
        for (bad in listOf(link("http://cdn.example/a.mp4"), link("$origin/a.mp4"), link("https://cdn.example/a.mp4#t"),
                link("https://cdn.example/a.mp4", expiresAt = now))) {
            assertEquals("invalid-capability", code { Play.parseDirect(bad, origin, now) })
        }
        // The /direct/ prefix is stripped. Dots, underscores, digits and hyphens survive, while a
        // space is refused.
        assertEquals("ab.c_1-2", Play.normalizeToken("/direct/ab.c_1-2"))
        assertEquals("invalid-capability", code { Play.normalizeToken("/direct/a b") })
    }
}
