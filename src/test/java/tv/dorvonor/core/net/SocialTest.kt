/*
 * Two installs sign in as ada and ben on one StubBackend and become friends through search,
 * request and accept. Ada then reads ben's presence, before and after he turns on private mode.
 */
package tv.dorvonor.core.net

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class SocialTest {
    private val backend = StubBackend.start()
    private val ada = Install(backend).apply { signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD) }
    private val ben = Install(backend).apply { signIn(StubBackend.BEN_EMAIL, StubBackend.BEN_PASSWORD) }

    @After fun stop() = backend.close()

    @Test fun aFriendInARoomIsWatchingAndJoinableUntilPrivateModeShowsHimOffline() {
        // The query '@BE' differs from the returned name in case and by the @, yet exactly one hit
        // is expected.
        val found = ada.social.search("@BE").single()
        assertEquals("ben", found.personName())
        ada.social.request(found.userId)
        val incoming = ben.social.friends().incoming.single()
        ben.social.respond(incoming.id, true)
        // Writes presence straight into the backend state, putting ben in room movie-night.
        backend.state.setPresence(found.userId, "movie-night", "Harbour Lights")
        val presence = ada.social.presence()
        assertEquals(PresenceKind.WATCHING, presence.values.map(::presenceKind).single())
        assertEquals("movie-night", joinableRoom(presence[found.userId]))
        // Private mode shows ben offline, with no room to join.
        assertTrue(ben.social.setPrivate(true).privateMode)
        assertEquals(PresenceKind.OFFLINE, presenceKind(ada.social.presence()[found.userId]))
        // Read again: private mode also clears the joinable room.
        assertEquals(null, joinableRoom(ada.social.presence()[found.userId]))
    }
}
