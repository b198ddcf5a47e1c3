/*
 * Opens MainActivity on room and invite links, signs in as ben, and checks the room screen, its
 * chat, what the host plays, invite errors and the voice call. A second member is a Rooms client
 * signed in as ada over her own HTTP client and cookie jar against the same StubBackend, so her
 * actions reach the app only through the server. Compose texts are read through AppScreen. The
 * call bar is a plain Android View, so it is read and clicked by walking the window's view tree.
 */
package tv.dorvonor.tv

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.backend.StubBackend
import tv.dorvonor.core.R
import tv.dorvonor.core.call.WebRtcPlatform
import tv.dorvonor.core.room.Rooms
import tv.dorvonor.core.room.SourceContent
import tv.dorvonor.core.room.SourceOffer
import tv.dorvonor.core.play.PlayerActivity
import tv.dorvonor.core.room.loopbackDial
import tv.dorvonor.core.net.AccountApi
import tv.dorvonor.core.net.CookieJar
import tv.dorvonor.core.net.DorvonorHttp
import tv.dorvonor.core.net.Session
import java.io.File
import java.nio.file.Files

/** The watch-party room, its invites and its call, reached through MainActivity's links; a second member is a second client of the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-xhdpi")
class RoomJobsTest {
    private var controller: org.robolectric.android.controller.ActivityController<MainActivity>? = null
    private var other: Rooms? = null

    @After
    fun stop() {
        // The second member signs out first. Then the activity is paused, stopped and destroyed,
        // and the main looper is idled for 200 ms, all before the backend is closed.
        other?.signOut()
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        TestBackend.close()
    }

    /** Starts MainActivity on [link] (an ACTION_VIEW intent) and signs in as ben. */
    private fun openLink(link: String): AppScreen {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val built = Robolectric.buildActivity(MainActivity::class.java, intent).also { controller = it }
        val screen = AppScreen(built.setup().get())
        screen.signIn(StubBackend.BEN_EMAIL, StubBackend.BEN_PASSWORD)
        return screen
    }

    /** The Android views' texts (the call bar is a View inside the Compose screen). */
    private fun viewTexts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // Only visible TextViews count, so a hidden label is not read as shown.
            if (v is TextView && v.visibility == View.VISIBLE) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(controller!!.get().window.decorView)
        return out
    }

    /** A second member: ada signed in on another client of the stand-in. */
    private fun secondMember(backend: StubBackend, platform: WebRtcPlatform? = null): Rooms {
        // A fresh temporary directory gives this client its own cookie file, keeping ada's session
        // apart from ben's in the app.
        val jar = CookieJar(File(Files.createTempDirectory("jar").toFile(), "cookies"))
        val http = DorvonorHttp(backend.baseUrl, jar)
        // The sign-in must be admitted outright; any other Session result fails the test here.
        assertTrue(AccountApi(http, "Phone").signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD) is Session.Admitted)
        return Rooms(http, backend.baseUrl, cookieHeader = { jar.header() }, dial = loopbackDial, platform = platform).also { other = it }
    }

    private fun clickView(text: String) {
        // Searches depth first and returns the first TextView whose text matches exactly; the !!
        // below fails the test if none does.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(controller!!.get().window.decorView)!!.performClick()
    }

    @Test
    fun aRoomLinkOpensTheRoomWhereASecondMemberIsSeenAndChatsBothWays() {
        val backend = TestBackend.restart()
        val screen = openLink("https://app.roomhost.example/room/movie-night")
        screen.waitFor("the room") { "Leave" in texts() && "Now playing" in texts() }
        val ann = secondMember(backend)
        ann.open("movie-night", "Ann")
        screen.waitFor("Ann in the room") { texts().any { "Ann" in it } }

        // The first node with a SetText action is taken as the chat field, and its text is set
        // directly through that action.
        screen.nodes().first { it.config.contains(SemanticsActions.SetText) }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("hello Ann"))
        // The send control is found by its OnClick action and a content description containing
        // Send, and it is awaited before the click.
        screen.waitFor("the send button") { nodes().any { it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Send") == true } }
        screen.click("Send")
        screen.waitDrawn("my line") { texts().any { it.endsWith(": hello Ann") } }
        // Waits on ada's client, so this checks that the line reached her through the server.
        tv.dorvonor.core.room.await(what = "Ann reads it") { ann.chat?.state?.messages?.any { it.text == "hello Ann" } == true }
        ann.chat!!.send("hi there", "Ann" to "#fff")
        screen.waitDrawn("Ann's line") { "Ann: hi there" in texts() }

        // Leave goes back to the home, and Ann is alone in the room.
        screen.click("Leave")
        // The home's rows sit under its hero, below this test's phone-scaled screen (no leanback feature): the home shows.
        screen.waitFor("the home") { "home" in tags() && "hero" in tags() }
        tv.dorvonor.core.room.await(what = "Ann alone") { ann.session?.state?.room?.members?.size == 1 }
    }

    @Test
    fun whatTheHostPlaysShowsInTheRoomAndWatchPlaysItThereWithTheProfile() {
        val backend = TestBackend.restart()
        val ann = secondMember(backend)
        // Ann opens the room before ben does, and the test waits until her session reports her as
        // host before setting the source.
        val session = ann.open("film-club", "Ann")
        tv.dorvonor.core.room.await(what = "Ann hosts") { session.state.isHost }
        session.setSource(SourceOffer(SourceContent("movie", "tt0100001", "Harbour Lights"), "copy-1", "https://localhost/media/x.wav", null))
        val screen = openLink("https://app.roomhost.example/room/film-club")
        screen.waitFor("the host's title") { "Harbour Lights" in texts() && "Watch" in texts() }
        screen.click("Watch")
        // Watch starts another activity rather than a screen in MainActivity; the shadow returns
        // the intent it was started with.
        val intent = shadowOf(controller!!.get()).nextStartedActivity
        val ben = backend.state.profiles.values.single { it.name == "ben" }
        // The player intent carries the title id, the room name and ben's profile id as string
        // extras.
        assertEquals(listOf("tt0100001", "film-club", ben.id), listOf(PlayerActivity.EXTRA_ID, PlayerActivity.EXTRA_ROOM, PlayerActivity.EXTRA_PROFILE).map { intent.getStringExtra(it) })
    }

    @Test
    fun anUnknownInviteTokenShowsTheLinkError() {
        TestBackend.restart()
        val screen = openLink("https://app.roomhost.example/join#roomInvite=AAAAAAAAAAAAAAAAAAAAAAAA")
        // The expected text comes from the app's string resource, so the check holds whatever
        // wording the resource has.
        val error = RuntimeEnvironment.getApplication().getString(R.string.room_err_link)
        screen.waitFor("the link error") { error in texts() }
    }

    @Test
    fun anInviteLinkOpensItsRoomWhoseFindOpensTheSearch() {
        val backend = TestBackend.restart()
        // The invite is made by the backend itself, so the token in the link is one the server
        // knows.
        val token = backend.rooms.invite("game-night")
        val screen = openLink("https://app.roomhost.example/join#roomInvite=$token")
        screen.waitFor("the room") { "Leave" in texts() && "Nothing playing" in texts() }
        // With nothing playing, Find opens the search.
        screen.click("Find something to watch")
        screen.waitFor("the search") { "search" in tags() }
    }

    @Test
    fun aCallInTheRoomConnectsAndTheOtherSidesMuteShows() {
        val backend = TestBackend.restart()
        val app = RuntimeEnvironment.getApplication()
        // Granting the microphone permission before joining means the app's join does not stop at
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val screen = openLink("https://app.roomhost.example/room/call-night")
        val ann = secondMember(backend, WebRtcPlatform(app))
        ann.open("call-night", "Ann")
        ann.started(true)
        screen.waitFor("Ann in the room") { texts().any { "Ann" in it } }
        ann.call!!.join(tv = false, mic = true, cam = false)

        clickView(app.getString(R.string.room_call_join_tv))
        // Each call participant's line is built from call_line with a name and a status string;
        // the test builds the same texts to look for.
        val listening = app.getString(R.string.call_line, "Ann", app.getString(R.string.call_listening))
        screen.waitFor("Ann in the call") { viewTexts().any { listening in it } }
        ann.call!!.setMic(false)
        val muted = app.getString(R.string.call_line, "Ann", app.getString(R.string.call_muted))
        screen.waitFor("Ann muted") { viewTexts().any { muted in it } }
        // The leave label in the call bar shows that ben is in the call himself.
        assertTrue(app.getString(R.string.room_call_leave) in viewTexts())
    }

    @Test
    fun aRefusedMicrophoneJoinsTheCallMutedWithTheCodesNotice() {
        TestBackend.restart()
        val app = RuntimeEnvironment.getApplication()
        val screen = openLink("https://app.roomhost.example/room/quiet-night")
        // The engine drops a join sent before the room's state arrives, so the roster (ben's "Phone") is awaited first.
        screen.waitFor("the room") { "Leave" in texts() && "Phone" in texts() }
        // Unlike the call test above, no permission is granted here, so the join below must ask
        // for RECORD_AUDIO.
        screen.waitFor("the call bar") { app.getString(R.string.room_call_join_tv) in viewTexts() }
        clickView(app.getString(R.string.room_call_join_tv))
        val activity = controller!!.get()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // The result is handed back to the activity by hand, as a denial, with the request code
        // the activity asked with.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        // Refused without a rationale to show: only Settings can allow it now.
        val notice = app.getString(R.string.call_denied_mic_settings)
        screen.waitFor("the mic notice and a muted self") { notice in viewTexts() && app.getString(R.string.call_line, app.getString(R.string.call_you), app.getString(R.string.call_muted)) in viewTexts() }
    }
}
