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

    @Test fun friendsPresenceAndRoomInvites() {
        val found = ada.social.search("@BE").single()
        assertEquals("ben", found.personName())
        ada.social.request(found.userId)
        val incoming = ben.social.friends().incoming.single()
        assertEquals("ada", incoming.who.handle)
        ben.social.respond(incoming.id, true)
        assertEquals(listOf("ben"), ada.social.friends().friends.map { it.handle })
        backend.state.setPresence(found.userId, "movie-night", "Harbour Lights")
        val presence = ada.social.presence()
        assertEquals(PresenceKind.WATCHING, presence.values.map(::presenceKind).single())
        assertEquals("movie-night", joinableRoom(presence[found.userId]))
        // Private mode hides ben from a search by prefix and shows him offline.
        assertTrue(ben.social.setPrivate(true).privateMode)
        assertEquals(emptyList<PublicProfile>(), ada.social.search("be"))
        assertEquals(PresenceKind.OFFLINE, presenceKind(ada.social.presence()[found.userId]))
        val adaId = backend.account(StubBackend.ADA_EMAIL).id
        backend.state.inviteToRoom(found.userId, adaId, "movie-night")
        val invite = ada.social.invites().single()
        assertEquals("movie-night" to "ben", invite.roomId to invite.from.handle)
        assertEquals("movie-night", ada.social.respondInvite(invite.id, true))
        assertEquals(emptyList<RoomInvite>(), ada.social.invites())
    }
}
