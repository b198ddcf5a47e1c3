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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.backend.MediaHost
import stub.backend.StubBackend
import tv.dorvonor.core.play.PlayerActivity
import tv.dorvonor.core.play.PlayerPhase

/** Watching from the app: a continue-watching card's title, an episode played with the open profile, a room opened from the player, its progress saved. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class WatchTest {
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        TestBackend.close()
    }

    @Test
    fun anEpisodeFromContinueWatchingPlaysWithTheProfileFromItsPosition() {
        val backend = TestBackend.restart()
        MediaHost.trustOnThisJvm()
        val ben = backend.state.profiles.values.single { it.name == "ben" }
        backend.state.recordProgress(ben.id, "series:tt0200001:1:2", 0.2, 1.0)
        val screen = AppScreen(controller.setup().get())
        screen.waitFor("sign-in screen") { "Sign in" in texts() }
        screen.type("Email", StubBackend.BEN_EMAIL)
        screen.type("Password", StubBackend.BEN_PASSWORD)
        screen.ime("Password")
        screen.waitFor("continue watching") { "rail:continue" in tags() && "The Ferry Line" in texts() }
        screen.click("The Ferry Line")
        screen.waitFor("the episodes") { "episode:1:2" in tags() }
        screen.click("Fog")

        val intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(ben.id, intent.getStringExtra(PlayerActivity.EXTRA_PROFILE))
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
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
        while (player.state.value.roomMembers != 1 && System.currentTimeMillis() < roomBy) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(player.roomId != null && player.state.value.inRoom && player.state.value.roomMembers == 1)
        // It resumed where the profile had stopped.
        assertTrue(player.progress!!.resumeMs() == 200L)
    }

    private fun semanticsNodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.unmergedRootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
        is ViewGroup -> (0 until view.childCount).flatMap { semanticsNodes(view.getChildAt(it)) }
        else -> emptyList()
    }
}
