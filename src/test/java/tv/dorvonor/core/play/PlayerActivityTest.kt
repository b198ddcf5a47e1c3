/*
 * Starts PlayerActivity under Robolectric against StubBackend and follows one movie from plan and
 * lease to the end of playback. Each case resets the Dorvonor singleton and signs in on a fresh
 * one bound to this backend's base URL. The test then steps the main looper with short real sleeps
 * in between, giving other threads time. It does this until the player holds a media item, and
 * later until playback ends or fails.
 */
package tv.dorvonor.core.play

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.MediaHost
import stub.backend.PlayRoutes
import stub.backend.StubBackend
import tv.dorvonor.core.net.PlayerOptions
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.ui.Dorvonor

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val backend = StubBackend.start()

    @Before fun signIn() {
        System.setProperty("dorvonor.baseUrl", backend.baseUrl)
        MediaHost.trustOnThisJvm()
        // Clearing the private static instance makes Dorvonor.get build a new one. Without this,
        // an earlier test's instance, bound to an old base URL, would be reused.
        Dorvonor::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        assertTrue(Dorvonor.get(app, "Living Room TV").account.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD) is Session.Admitted)
    }

    @After fun stop() {
        // Cleared so later test classes see no base URL.
        System.clearProperty("dorvonor.baseUrl")
        backend.close()
    }

    @Test fun aTitlePlansLeasesAndPlaysTheDirectUrlInExoPlayer() {
        val app = RuntimeEnvironment.getApplication()
        // The device's saved timing (settings' playback section) applies to a title with none of its own.
        PlayerOptions.write(app, PlayerOptions.Values(audioOffsetMs = 300L))
        val intent = PlayerActivity.intent(app, false, "Living Room TV", "movie", "tt0100001", "Harbour Lights", null, null, emptyList<Any>(), null)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 15_000
        // Ends when the player holds a media item or 15 s of real time pass. On timeout, the !!
        // that follows fails.
        while (activity.player?.currentMediaItem == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val play = activity.play!!
        assertTrue(PlayRoutes.of(backend.state).leases.getValue(play.leaseId!!).let { !it.released })
        val uri = activity.player!!.currentMediaItem!!.localConfiguration!!.uri.toString()
        assertTrue(uri, uri.startsWith("https://localhost:${MediaHost.port}/media/") && uri.endsWith(".wav"))
        assertEquals("Harbour Lights", activity.heading.text.toString())
        assertEquals(300L, activity.state.value.audioOffsetMs)
        assertNotNull(PlayerSessionService.active)
        val until = System.currentTimeMillis() + 20_000
        while (activity.state.value.phase !in setOf(PlayerPhase.ENDED, PlayerPhase.ERROR) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // The stand-in's second of media plays through to the end on the player's clock (decoding and output are the device's).
        val ui = activity.state.value
        // A duration of 1000 ms: the media served lasts one second.
        assertEquals(PlayerPhase.ENDED to 1000L, ui.phase to ui.durationMs)
        assertEquals(listOf("planned", "loaded", "first-frame"), PlayRoutes.of(backend.state).reports.getValue(play.playId).map { it.getString("event") })
        activity.finish()
    }
}
