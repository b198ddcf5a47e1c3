/*
 * Starts PlayerActivity for one movie against StubBackend and waits for the player to load. It
 * then finds the chrome's title and back button in the Compose semantics tree and presses back.
 * Setup and teardown match the other player test: the base URL property, trust for the media host,
 * and a reset Dorvonor singleton signed in as Ada.
 */
package tv.dorvonor.core.play

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.MediaHost
import stub.backend.StubBackend
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.ui.Dorvonor

@RunWith(RobolectricTestRunner::class)
class PlayerChromeTest {
    private val backend = StubBackend.start()

    @Before fun signIn() {
        System.setProperty("dorvonor.baseUrl", backend.baseUrl)
        MediaHost.trustOnThisJvm()
        Dorvonor::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        assertTrue(Dorvonor.get(app, "Living Room TV").account.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD) is Session.Admitted)
    }

    @After fun stop() {
        System.clearProperty("dorvonor.baseUrl")
        backend.close()
    }

    @Test fun theRegisteredChromeShowsTheTitleAndItsBackButtonLeavesThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        val intent = PlayerActivity.intent(app, false, "Living Room TV", "movie", "tt0100001", "Harbour Lights", null, null, emptyList<Any>(), null)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 15_000
        while (activity.player?.currentMediaItem == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle runs work posted since the loop's last check, before the tree is read.
        shadowOf(Looper.getMainLooper()).idle()
        val nodes = semanticsNodes(activity.window.decorView)
        val title = nodes.single { it.config.getOrNull(SemanticsProperties.TestTag) == "f-player-title" }
        assertEquals("Harbour Lights", title.config[SemanticsProperties.Text].joinToString())
        // ContentDescription holds a list, hence the comparison with a one-element list.
        val back = nodes.single { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Back") }
        // Invokes the node's click action directly; the activity must then be finishing.
        back.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(activity.isFinishing)
    }

    /**
     * Walks the view tree depth first. At each Compose root it collects the unmerged semantics
     * nodes level by level, stopping when a level has no children. Other leaf views add nothing.
     */
    private fun semanticsNodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.unmergedRootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
        is ViewGroup -> (0 until view.childCount).flatMap { semanticsNodes(view.getChildAt(it)) }
        else -> emptyList()
    }
}
