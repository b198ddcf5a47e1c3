package tv.dorvonor.core.room

import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.RoomHub
import stub.backend.StubServer
import tv.dorvonor.core.net.CookieJar
import tv.dorvonor.core.net.DorvonorHttp

/** Polls [cond] until it holds or [ms] pass. */
fun await(ms: Long = 10_000, what: String = "condition", cond: () -> Boolean) {
    // The deadline is on the wall clock. The condition is checked every 20 ms, and a miss past the
    // deadline throws AssertionError naming what was awaited.
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** The client's own WebSocket, told that ws:// to the loopback stand-in is allowed. */
val loopbackDial = Dial { url, headers, events ->
    WebSocketClient(url, headers, events, cleartext = { WebSocketClient.cleartextAllowed(it, allowDev = true) }).start()
}

fun rooms(server: StubServer, platform: tv.dorvonor.core.call.CallPlatform? = null): Rooms {
    val jar = CookieJar(File(Files.createTempDirectory("jar").toFile(), "cookies"))
    // cookieHeader reads the jar each time it is called, so cookies stored after construction are
    // sent too.
    return Rooms(DorvonorHttp(server.baseUrl, jar), server.baseUrl, cookieHeader = { jar.header() }, dial = loopbackDial, platform = platform)
}

@RunWith(RobolectricTestRunner::class)
class RoomsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server and hub.
     */
    private val server = StubServer().start()
    private val hub = RoomHub(server)

    @After fun stop() = server.close()

    @Test fun twoClientsSeeEachOtherChatBothWaysAndALateJoinerGetsTheBacklog() {
        val a = rooms(server)
        val b = rooms(server)
        val id = a.newRoomId()
        val sa = a.open(id, "Ann")
        val sb = b.open(id, "Ben")
        await(what = "both rosters") { sa.state.room?.members?.size == 2 && sb.state.room?.members?.size == 2 }
        assertEquals(setOf("Ann", "Ben"), sa.state.room!!.members.map { it.name }.toSet())
        assertTrue(sa.state.isHost != sb.state.isHost)

        assertTrue(a.chat!!.send("hi Ben", "Ann" to "#fff"))
        await(what = "Ben reads Ann") { b.chat!!.state.messages.any { it.text == "hi Ben" } }
        b.chat!!.send("hi Ann", "Ben" to "#000")
        await(what = "Ann reads Ben") { a.chat!!.state.messages.map { it.text } == listOf("hi Ben", "hi Ann") }
        // Ann's own line came back from the relay and replaced the pending copy.
        assertTrue(a.chat!!.state.messages.none { it.pending })
        // Ben's line counts as unread for Ann and her own does not: 1 of the 2 messages.
        assertEquals(1, a.chat!!.state.unread)

        val c = rooms(server)
        c.open(id, "Cai")
        await(what = "backlog") { c.chat!!.state.loaded }
        // The third client, joining after both lines, receives them in send order.
        assertEquals(listOf("hi Ben", "hi Ann"), c.chat!!.state.messages.map { it.text })
    }

    @Test fun inAPrivateRoomTheBacklogComesFromAMemberNotTheServer() {
        hub.privateRoom("secret-room", "guest")
        val a = rooms(server)
        val sa = a.open("secret-room", "Ann")
        await(what = "room") { sa.state.room?.privateMode == true }
        a.chat!!.send("only we know", "Ann" to "#fff")
        // Waits until the relay echoes the line back and it is no longer pending, so the line has
        // left Ann before Ben joins.
        await(what = "relayed") { a.chat!!.state.messages.singleOrNull()?.pending == false }

        val b = rooms(server)
        b.open("secret-room", "Ben")
        await(what = "backlog from Ann") { b.chat!!.state.loaded }
        assertEquals(listOf("only we know"), b.chat!!.state.messages.map { it.text })
    }

    @Test fun aDroppedSocketReconnectsAndResumesTheSameMember() {
        val a = rooms(server)
        val b = rooms(server)
        val sa = a.open("resume-room", "Ann")
        b.open("resume-room", "Ben")
        await(what = "roster") { sa.state.room?.members?.size == 2 }
        val me = a.socket!!.memberId
        val statuses = mutableListOf<SocketStatus>()
        // The callback can fire on another thread while await reads on this one, so both sides
        // lock the list.
        a.socket!!.onStatus { synchronized(statuses) { statuses += it } }

        hub.drop(me)
        await(what = "reconnect") { synchronized(statuses) { statuses.lastOrNull() == SocketStatus.OPEN } }
        // distinct() collapses repeats: the statuses seen are RECONNECTING then OPEN, with nothing
        // else.
        assertEquals(listOf(SocketStatus.RECONNECTING, SocketStatus.OPEN), synchronized(statuses) { statuses.toList() }.distinct())
        assertEquals(me, a.socket!!.memberId)
        // The hub holds exactly the two members, with no leftover entry for Ann's dropped
        // connection.
        assertEquals(setOf(me, b.socket!!.memberId), hub.membersOf("resume-room").toSet())
        a.chat!!.send("back", "Ann" to "#fff")
        await(what = "chat after resume") { b.chat!!.state.messages.any { it.text == "back" } }
    }

    @Test fun aWakeWhileAReconnectDialIsInFlightDialsNoSecondTransport() {
        // tasks and timers hold posted and delayed work. Nothing runs until the test calls it, so
        // each step is deterministic.
        val tasks = ArrayDeque<() -> Unit>()
        val timers = mutableListOf<() -> Unit>()
        val loop = object : Loop {
            override fun now() = 0L
            override fun post(fn: () -> Unit) { tasks += fn }
            override fun after(delayMs: Long, fn: () -> Unit): Cancel { timers += fn; return Cancel { timers.remove(fn) } }
        }
        val dialed = mutableListOf<TransportEvents>()
        // Each dial records its events and returns a transport that accepts sends and ignores
        // closes. That transport never reports itself open.
        val socket = RoomSocket("Ann", 1, "ws://localhost/rooms/r", Dial { _, _, events ->
            dialed += events
            object : Transport {
                override fun send(text: String) = true
                override fun close(code: Int, reason: String) {}
                override fun abort(code: Int, reason: String) {}
            }
        }, loop)
        fun run() { while (tasks.isNotEmpty()) tasks.removeFirst()() }
        socket.connect(); run()
        // An abnormal close (1006) on the first transport is expected to schedule exactly one
        // reconnect timer.
        dialed.single().onClosed(1006, "gone"); run()
        timers.single().invoke(); run()
        assertEquals(2, dialed.size)
        // A wake while the second dial is in flight must not dial again, and the status stays
        // RECONNECTING.
        socket.wake(); run()
        assertEquals(2, dialed.size)
        assertEquals(SocketStatus.RECONNECTING, socket.status)
    }

    @Test fun aRefusedProtocolOrSessionEndsTheSocketForGoodAndTheNextOpenDialsAnew() {
        val jar = CookieJar(File(Files.createTempDirectory("jar").toFile(), "cookies"))
        // protocolOf reports 3 and no cookie is sent. The socket is expected to close for good
        // with protocol-mismatch, and the session to show notice 4002.
        val future = Rooms(DorvonorHttp(server.baseUrl, jar), server.baseUrl, { null }, loopbackDial, protocolOf = { 3 })
        val s = future.open("fatal-room", "Ann")
        await(what = "closed") { future.socket!!.status == SocketStatus.CLOSED }
        assertEquals("protocol-mismatch", future.socket!!.fatal)
        assertEquals(4002, s.state.notice)
        val first = future.socket
        // Opening again after a fatal close must build a new socket instead of reusing the closed
        // one.
        future.open("fatal-room", "Ann")
        assertTrue(first !== future.socket)

        val locked = StubServer().start()
        // userOf finds no user for any connection on this second server. The client then expects
        // session-expired and CLOSED.
        RoomHub(locked, userOf = { null })
        val signedOut = rooms(locked)
        signedOut.open("fatal-room", "Ann")
        await(what = "session expired") { signedOut.socket!!.fatal == "session-expired" }
        assertEquals(SocketStatus.CLOSED, signedOut.socket!!.status)
        locked.close()
    }

    @Test fun aManagedPinIsAcceptedAtTheNextEpochAndRefusedWhenTheRoomStays() {
        hub.managedRooms = true
        hub.releases["sel-1"] = JSONObject().put("kind", "series").put("imdbId", "tt0000002").put("season", 1).put("episode", 3) to 1800.0
        val a = rooms(server)
        val sa = a.open("managed-room", "Ann")
        await(what = "room") { sa.state.room != null }
        assertTrue(sa.managed)
        val answers = LinkedBlockingQueue<SourcePinWatcher.Answer>()
        val episode = SourceContent("series", "tt0000002", null, 1, 3)

        // The first pin is set at epoch 0, and the callback's answer goes into a queue. poll
        // returns null after 10 s, so the !! fails when no answer comes.
        sa.setManagedSource("sel-1", 0, episode) { answers.put(it) }
        val accepted = answers.poll(10, TimeUnit.SECONDS)!!
        assertEquals(SourcePinWatcher.Outcome.ACCEPTED, accepted.outcome)
        assertEquals(episode, accepted.room.content)

        // An unknown selection at the epoch just accepted is answered REJECTED.
        sa.setManagedSource("sel-unknown", accepted.room.sourceEpoch!!, episode) { answers.put(it) }
        assertEquals(SourcePinWatcher.Outcome.REJECTED, answers.poll(10, TimeUnit.SECONDS)!!.outcome)
    }

    @Test fun theHostsClockSteersTheFollower() {
        val a = rooms(server)
        val b = rooms(server)
        val sa = a.open("sync-room", "Ann")
        val sb = b.open("sync-room", "Ben")
        await(what = "roster") { sa.state.room?.members?.size == 2 && sb.state.room?.members?.size == 2 }
        sa.setSource(SourceOffer(SourceContent("movie", "tt0000001", "Film"), "c1", "https://media.example/c1.m3u8", null))
        await(what = "source at both") { sa.state.room?.sourceEpoch != null && sb.state.room?.sourceEpoch != null && sa.state.isHost }

        assertTrue(sa.intent(playing = true, positionSec = 100.0))
        await(what = "line at Ben") { sb.hasLine() }
        // Ben, paused at 0, is told to play and seek near 100. The range 100–105 allows for the
        // time since Ann's intent.
        val start = sb.steer(MediaSample(positionSec = 0.0, paused = true, seeking = false), System.currentTimeMillis())!!
        assertTrue(start.play)
        assertTrue("seek to ${start.seekTo}", start.seekTo!! in 100.0..105.0)
        assertEquals(true, sb.linePlaying())

        assertTrue(sa.intent(playing = false, positionSec = 120.0))
        await(what = "paused line at Ben") { sb.linePlaying() == false }
        // Ben, playing at 101 and sampled 5 s later, is told to pause at exactly 120, since the
        // paused line does not advance.
        val stop = sb.steer(MediaSample(positionSec = 101.0, paused = false, seeking = false), System.currentTimeMillis() + 5_000)!!
        assertTrue(stop.pause)
        assertEquals(120.0, stop.seekTo!!, 0.001)
    }
}
