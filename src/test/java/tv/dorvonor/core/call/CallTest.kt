/*
 * Robolectric tests connect two room clients through an in-process stub server and check their
 * call engines and the CallBar view against each other. Each test opens one room from both
 * clients, waits until the second client sees two members, calls started(true) on both, and then
 * reads each engine from call. Signalling runs asynchronously, so every check polls with await;
 * the CallBar test also idles the main looper inside each poll so that posted view updates run.
 * After each test both clients sign out and the server is closed.
 */
package tv.dorvonor.core.call

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.RoomHub
import stub.backend.StubServer
import tv.dorvonor.core.R
import tv.dorvonor.core.room.await
import tv.dorvonor.core.room.rooms
import tv.dorvonor.core.ui.CallBar

@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val server = StubServer().start()
    private val hub = RoomHub(server)
    /**
     * Both clients share one WebRtcPlatform built on the Robolectric application.
     */
    private val platform = WebRtcPlatform(RuntimeEnvironment.getApplication())
    private val a = rooms(server, platform)
    private val b = rooms(server, platform)

    @After fun stop() {
        a.signOut(); b.signOut(); server.close()
    }

    /**
     * Returns the tile an engine's current snapshot holds for a member, or null when it holds
     * none; the waits below read null as the member having left.
     */
    private fun tileOf(engine: CallEngine, memberId: String) = engine.snapshot.tiles.firstOrNull { it.memberId == memberId }

    @Test fun twoEnginesConnectThroughSignalFramesAndShowEachOthersTiles() {
        a.open("call-room", "Ann").also { s -> await(what = "room") { s.state.room != null } }
        // Waiting for two members makes sure both clients are in the room before either starts a
        // call.
        b.open("call-room", "Ben").also { s -> await(what = "room") { s.state.room?.members?.size == 2 } }
        a.started(true); b.started(true)
        val ea = a.call!!
        val eb = b.call!!
        // Tiles are keyed by these socket member ids.
        val ann = a.socket!!.memberId
        val ben = b.socket!!.memberId

        ea.join(tv = false, mic = true, cam = false)
        eb.join(tv = false, mic = true, cam = false)
        // Both directions have to reach CONNECTED, since each engine tracks its own view of the
        // peer.
        await(what = "connected tiles") {
            tileOf(ea, ben)?.status == TileStatus.CONNECTED && tileOf(eb, ann)?.status == TileStatus.CONNECTED
        }
        // The first engine is expected to list its own member first and then the peer.
        assertEquals(listOf(ann, ben), ea.snapshot.tiles.map { it.memberId })
        assertEquals(CallPhase.IN, ea.snapshot.phase)
        assertEquals(true, tileOf(ea, ben)!!.mic)

        // The mute has to reach the other engine over the connection, and the muting engine's own
        // snapshot shows it too.
        eb.setMic(false)
        await(what = "Ben muted at Ann's") { tileOf(ea, ben)?.mic == false }
        assertEquals(false, eb.snapshot.mic)

        // Leaving removes the member's tile on the other side instead of just marking it.
        eb.leave()
        await(what = "Ben gone from Ann's call") { tileOf(ea, ben) == null }
    }

    @Test fun callBarFollowsTheEngineSnapshots() {
        a.open("bar-room", "Ann").also { s -> await(what = "room") { s.state.room != null } }
        b.open("bar-room", "Ben").also { s -> await(what = "room") { s.state.room?.members?.size == 2 } }
        a.started(true); b.started(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Both permissions are granted before any button is pressed, so the join flow runs with
        // them held.
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        val buttons = mutableMapOf<String, Button>()
        // The factory stores each button under the label it was created with, so a button is still
        // found by that first label after CallBar relabels it.
        val bar = CallBar(activity, false) { label, click -> Button(activity).apply { text = label; setOnClickListener { click() }; buttons[label] = this } }
        // Only the first client's engine is driven through the bar; the second joins through its
        // engine directly.
        bar.attach(a.call)
        b.call!!.join(tv = false, mic = true, cam = false)

        // Runs pending main-looper tasks, which is how CallBar's posted snapshot updates get
        // applied during each poll.
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        val join = buttons.getValue(activity.getString(R.string.room_call_join))
        join.performClick()
        // The tile grid is taken to be the bar view's last child.
        val grid = (bar.view.getChildAt(bar.view.childCount - 1) as GridLayout)
        await(what = "two tiles and a leave button") {
            idle()
            grid.childCount == 2 && join.text == activity.getString(R.string.room_call_leave)
        }
        assertEquals(View.VISIBLE, bar.view.visibility)
        val mic = buttons.getValue(activity.getString(R.string.room_mic_on))
        // The mic button is looked up by its on label and has to be visible before it is clicked.
        await(what = "mic button shown") { idle(); mic.visibility == View.VISIBLE }
        mic.performClick()
        await(what = "mic off label") { idle(); mic.text == activity.getString(R.string.room_mic_off) }

        // Pressing the same button again leaves, which must relabel it to join and empty the grid.
        join.performClick()
        await(what = "back to join") { idle(); join.text == activity.getString(R.string.room_call_join) && grid.childCount == 0 }
        // Leaving the call keeps the client's engine in place.
        assertNotNull(a.call)
    }
}
