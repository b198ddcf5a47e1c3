/*
 * Plays titles end to end: MainActivity picks a title, and PlayerActivity is then built by hand
 * from the intent MainActivity started, since Robolectric only records that start. Progress is
 * seeded or saved through TestBackend's state and read back through the player's progress object.
 * Wait loops advance the main looper's clock and real time together, each bounded by a deadline,
 * and then assert. The second MainActivity of the resume test is kept in later so that stop()
 * tears it down with the first.
 */
package tv.dorvonor.tv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
import org.robolectric.android.controller.ActivityController
import stub.backend.MediaHost
import stub.backend.StubBackend
import tv.dorvonor.core.play.PlayerActivity
import tv.dorvonor.core.play.PlayerPhase

/** Watching from the app: a movie played from its detail, its progress saved and resumed from continue watching; an episode from continue watching, a room opened from the player. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class WatchTest {
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }
    /**
     * Set only by the resume test for its second app launch; null otherwise, hence the safe calls
     * in stop().
     */
    private var later: ActivityController<MainActivity>? = null

    @After
    fun stop() {
        controller.pause().stop().destroy()
        later?.pause()?.stop()?.destroy()
        // Lets the main looper run what the teardown queued before the backend is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        TestBackend.close()
    }

    @Test
    fun anEpisodeFromContinueWatchingPlaysWithTheProfileFromItsPosition() {
        val backend = TestBackend.restart()
        MediaHost.trustOnThisJvm()
        // single fails the test unless exactly one profile is named ben.
        val ben = backend.state.profiles.values.single { it.name == "ben" }
        // Position 0.2 of duration 1.0; the last assertion expects resumeMs() to be 200, that is
        // 0.2 × 1000.
        backend.state.recordProgress(ben.id, "series:tt0200001:1:2", 0.2, 1.0)
        val screen = AppScreen(controller.setup().get())
        signIn(screen)
        screen.waitFor("continue watching") { "rail:continue" in tags() && "The Ferry Line" in texts() }
        screen.click("The Ferry Line")
        screen.waitFor("the episodes") { "episode:1:2" in tags() }
        screen.click("Fog")

        // Robolectric records the start instead of launching; the test checks the target and the
        // profile extra, then builds the player itself.
        val intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(ben.id, intent.getStringExtra(PlayerActivity.EXTRA_PROFILE))
        // The episode records its title, already the one shown: one Back leads home.
        controller.get().onBackPressedDispatcher.onBackPressed()
        screen.waitFor("home again") { "rail:continue" in tags() && "episode:1:2" !in tags() }
        val playing = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val player = playing.get()
        val until = System.currentTimeMillis() + 60_000
        // Until it ends.
        while (player.state.value.phase !in setOf(PlayerPhase.ENDED, PlayerPhase.ERROR) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertEquals(PlayerPhase.ENDED, player.state.value.phase)
        // The player's Share (watch together) opens a new room with this viewer in it.
        semanticsNodes(player.window.decorView).single { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Share") }
            .config[SemanticsActions.OnClick].action!!.invoke()
        val roomBy = System.currentTimeMillis() + 10_000
        // Polls until the room reports exactly one member, for at most 10 seconds.
        while (player.state.value.roomMembers != 1 && System.currentTimeMillis() < roomBy) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(player.roomId != null && player.state.value.inRoom && player.state.value.roomMembers == 1)
        // It resumed where the profile had stopped.
        assertTrue(player.progress!!.resumeMs() == 200L)
        // The player is not tracked by stop(), so it is torn down here.
        playing.pause().stop().destroy()
    }

    @Test
    fun aMovieFromItsDetailSavesItsProgressAndResumesFromContinueWatching() {
        val backend = TestBackend.restart()
        MediaHost.trustOnThisJvm()
        val ben = backend.state.profiles.values.single { it.name == "ben" }
        val screen = AppScreen(controller.setup().get())
        signIn(screen)
        screen.waitFor("home rows") { "Glass Meridian" in texts() }
        // No continue rail before anything has been played for this profile.
        assertFalse("rail:continue" in screen.tags())
        screen.click("Glass Meridian")
        screen.waitFor("the movie's Play") { "detail-play" in tags() }
        screen.click("Play")

        val intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name to ben.id, intent.component!!.className to intent.getStringExtra(PlayerActivity.EXTRA_PROFILE))
        val playing = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val player = playing.get()
        // The player plays by the main looper's clock here (see the stand-in media); its tick, every 500 ms of it,
        // notes the position while it plays, so the loop stops at about half the one-second media.
        val until = System.currentTimeMillis() + 60_000
        while (player.progress?.state?.value?.pending != true && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // Still PLAYING, so the loop stopped because a position was noted, not because the media
        // ended.
        assertEquals(PlayerPhase.PLAYING, player.state.value.phase)
        // Leaving the player writes it to the profile.
        playing.pause().stop().destroy()
        // A lambda, so each call reads the profile's media record afresh until the save lands.
        val record = { ben.media["progress|movie:tt0100005"]?.getJSONObject("value") }
        val savedBy = System.currentTimeMillis() + 10_000
        while (record() == null && System.currentTimeMillis() < savedBy) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        val position = record()!!.getDouble("position")
        // A position above zero proves the half-played state was written; 1.0 is the one-second
        // media's duration.
        assertTrue("saved $position", position > 0.0 && record()!!.getDouble("duration") == 1.0)

        // The app opened again: the home's continue watching holds the movie; its card opens the title, whose Play
        // resumes where the profile stopped.
        val again = AppScreen(Robolectric.buildActivity(MainActivity::class.java).also { later = it }.setup().get())
        again.waitFor("continue watching") { "rail:continue" in tags() && "Continue Glass Meridian" in texts() }
        again.click("Continue Glass Meridian")
        again.waitFor("the movie's Play") { "detail-play" in tags() }
        again.click("Play")
        // The intent the second activity started builds the resumed player.
        val resumed = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(later!!.get()).nextStartedActivity).setup()
        val loadedBy = System.currentTimeMillis() + 10_000
        // resumeMs() is read only once progress reports it is initialized, waiting at most 10
        // seconds.
        while (resumed.get().progress?.initialized != true && System.currentTimeMillis() < loadedBy) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // The saved position in seconds, times 1000 and truncated; e.g. 0.5 gives 500 ms.
        assertEquals((position * 1000).toLong(), resumed.get().progress!!.resumeMs())
        resumed.pause().stop().destroy()
    }

    private fun signIn(screen: AppScreen) {
        screen.signIn(StubBackend.BEN_EMAIL, StubBackend.BEN_PASSWORD)
    }

    /**
     * Walks the view tree to each Compose root, then collects its unmerged semantics nodes level
     * by level. generateSequence stops when a level has no children, because ifEmpty turns the
     * empty list into null.
     */
    private fun semanticsNodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.unmergedRootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
        is ViewGroup -> (0 until view.childCount).flatMap { semanticsNodes(view.getChildAt(it)) }
        else -> emptyList()
    }
}
