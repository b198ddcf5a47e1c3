/*
 * Signs in as ben, opens the Me screen through the home's Friends button, and checks people
 * search, friend requests both ways and private mode. It also checks the continue-watching and
 * saved rows, friends' presence in rooms, and room invites. ada acts through a SocialApi on her
 * own HTTP client and cookie jar against the same StubBackend. Some tests set up friendships,
 * progress, presence or invites directly in the backend's state before ben opens Me. Reopening Me
 * after a change made elsewhere goes through newIntent with meLink.
 */
package tv.dorvonor.tv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.backend.StubBackend
import tv.dorvonor.core.net.AccountApi
import tv.dorvonor.core.net.CookieJar
import tv.dorvonor.core.net.DorvonorHttp
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.net.SocialApi

/** Me and friends and the room-invite inbox, opened from the home's toolbar (or the me link); ada acts on a second client of the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SocialJobsTest {
    private val meLink = Intent(Intent.ACTION_VIEW, Uri.parse("https:///#/me"))
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }

    @After
    fun stop() {
        closeApp(controller)
    }

    /** Signs in as ben, opens Me from the home's toolbar, and waits for his account there. */
    private fun me(): AppScreen {
        // setup() here is the controller's first use, so the activity starts with no link.
        val screen = AppScreen(controller.setup().get())
        screen.signIn(StubBackend.BEN_EMAIL, StubBackend.BEN_PASSWORD)
        screen.waitFor("the home") { "home" in tags() && "Friends" in texts() }
        screen.click("Friends")
        screen.waitFor("ben's account") { "@ben" in texts() }
        return screen
    }

    /** ada, signed in on another client of the stand-in. */
    private fun ada(backend: StubBackend): SocialApi {
        // A cookie jar in a fresh temporary directory keeps ada's session apart from ben's in the
        // app.
        val http = DorvonorHttp(backend.baseUrl, CookieJar(File(Files.createTempDirectory("jar").toFile(), "cookies")))
        assertTrue(AccountApi(http, "Phone").signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD) is Session.Admitted)
        return SocialApi(http)
    }

    @Test
    fun peopleSearchFindsAdaWhoAcceptsTheRequestAndBothAreFriends() {
        val backend = TestBackend.restart()
        val screen = me()
        screen.type("Search people", "@ada")
        // ime sends the field's keyboard action after the query is typed.
        screen.ime("Search people")
        screen.waitFor("ada found") { "Add ada as a friend" in texts() }
        screen.click("Add ada as a friend")
        // The search result now reads "Request sent" instead of offering to add.
        screen.waitFor("the request sent") { "Friend request sent to ada" in texts() && "Withdraw the friend request to ada" in texts() && "Request sent" in texts() }

        val ada = ada(backend)
        // single() holds only if ben's request is ada's one incoming request; accepting it makes
        // each the other's friend.
        ada.respond(ada.friends().incoming.single().id, true)
        assertEquals(listOf("ben"), ada.friends().friends.map { it.handle })
        // The Me screen opened again lists ada among the friends.
        controller.newIntent(meLink)
        // The offer to remove ada shows only once the reopened screen lists her as a friend.
        screen.waitFor("ada a friend") { "Remove ada from friends" in texts() }
        // Removing asks for a second press; without one the question goes after 4 s.
        screen.click("Remove ada from friends")
        screen.waitFor("the second press asked for") { "Press again to remove ada" in texts() }
        // Waiting for the first label to come back lets the unconfirmed question lapse; the
        // friendship on the server is then checked to be intact.
        screen.waitFor("the question gone") { "Remove ada from friends" in texts() }
        assertEquals(listOf("ben"), ada.friends().friends.map { it.handle })
    }

    @Test
    fun aRequestFromAdaIsAcceptedOnTheMeScreen() {
        val backend = TestBackend.restart()
        val ada = ada(backend)
        // ada asks before ben signs in, so the request is already waiting when Me first loads.
        ada.request(backend.account(StubBackend.BEN_EMAIL).id)
        val screen = me()
        screen.waitFor("ada's request") { "Accept the friend request from ada" in texts() }
        screen.click("Accept the friend request from ada")
        screen.waitFor("friends") { "You and ada are now friends" in texts() }
        assertEquals(listOf("ben"), ada.friends().friends.map { it.handle })
    }

    @Test
    fun thePrivacySwitchPersists() {
        val backend = TestBackend.restart()
        val screen = me()
        screen.waitFor("private mode off") { "Private mode is off. Friends can see what you watch." in texts() }
        screen.click("Private mode")
        screen.waitFor("private mode on") { "Private mode is on. Friends can't see what you watch." in texts() }
        assertTrue(backend.account(StubBackend.BEN_EMAIL).privateMode)
    }

    @Test
    fun meShowsContinueWatchingSavedAndAFriendInARoomWhoseJoinOpensIt() {
        val backend = TestBackend.restart()
        val adaId = backend.account(StubBackend.ADA_EMAIL).id
        val benId = backend.account(StubBackend.BEN_EMAIL).id
        // The friendship is added directly as one pair of account ids.
        backend.state.friends.add(adaId to benId)
        val ben = backend.state.profiles.values.single { it.name == "ben" }
        // Progress of 0.2 out of 1.0 on an entry of series tt0200001 puts that series, The Ferry
        // Line, under Continue watching.
        backend.state.recordProgress(ben.id, "series:tt0200001:1:2", 0.2, 1.0)
        backend.state.putMedia(ben, "library", "movie:tt0100001", JSONObject().put("mediaType", "movie").put("title", "Harbour Lights"))
        // ada is online (her other client has just asked for her friends) and in a room.
        ada(backend).friends()
        // Presence puts ada in movie-night watching Copper Season, which the Join label below
        // repeats.
        backend.state.setPresence(adaId, "movie-night", "Copper Season")
        val screen = me()
        screen.waitFor("continue watching and saved") { "Continue watching" in texts() && "The Ferry Line" in texts() && "Harbour Lights" in texts() }
        screen.waitFor("ada in a room") { "Join ada watching Copper Season" in texts() }
        // Joining from Me opens that room, shown by its Leave button.
        screen.click("Join ada watching Copper Season")
        screen.waitFor("the room") { "Leave" in texts() }
    }

    @Test
    fun aDeclinedInviteGoesAndAnAcceptedOneOpensItsRoom() {
        val backend = TestBackend.restart()
        val adaId = backend.account(StubBackend.ADA_EMAIL).id
        val benId = backend.account(StubBackend.BEN_EMAIL).id
        backend.state.inviteToRoom(adaId, benId, "quiz-night")
        val screen = me()
        screen.waitFor("ada's invite") { "Decline the invite from ada" in texts() }
        screen.click("Decline the invite from ada")
        screen.waitFor("the invite gone") { "Decline the invite from ada" !in texts() }
        // Declining removes the invite on the server too.
        assertTrue(backend.state.invites.isEmpty())

        backend.state.inviteToRoom(adaId, benId, "movie-night")
        // The second invite is made after Me has loaded, so Me is opened again through the link to
        // pick it up.
        controller.newIntent(meLink)
        screen.waitFor("ada's invite") { "Join ada" in texts() }
        screen.click("Join ada")
        screen.waitFor("the room") { "Leave" in texts() }
    }
}
