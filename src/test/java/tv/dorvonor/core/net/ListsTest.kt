/*
 * A Robolectric test covers saved titles, likes and watch progress for each profile, signed in as
 * the seeded account against a stub backend that is closed after the test. Progress is written
 * straight into backend state instead of through the client, and the client must then report it
 * through both lists and browse.
 */
package tv.dorvonor.core.net

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    private val backend = StubBackend.start()
    private val tv = Install(backend)

    @After fun stop() = backend.close()

    @Test fun libraryLikesAndProgressPerProfile() {
        tv.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD)
        val (ada, kids) = tv.account.profiles().profiles
        val harbour = MediaRef("movie", "tt0100001", "Harbour Lights")
        // Saving with revision 0 returns the library entry, and a later call with the same stale
        // revision is refused as a revision conflict.
        val saved = tv.lists.setSaved(ada.id, harbour, true, 0)!!
        assertEquals(saved, tv.lists.library(ada.id, harbour))
        assertEquals("revision-conflict", apiError { tv.lists.setSaved(ada.id, harbour, false, 0) }.code)
        assertTrue(tv.lists.setLiked(ada.id, harbour, true))
        assertTrue(tv.lists.isLiked(ada.id, harbour))
        assertEquals(listOf("Harbour Lights"), tv.lists.likes(ada.id).map { it.name })
        // 300 of 2400 s for one episode stays in progress, while 7000 of 7400 s for the movie
        // counts as watched.
        backend.state.recordProgress(ada.id, "series:tt0200001:1:2", 300.0, 2400.0)
        backend.state.recordProgress(ada.id, "movie:tt0100005", 7000.0, 7400.0)
        val media = tv.lists.media(ada.id)
        assertEquals(listOf("Harbour Lights"), media.saved.map { it.name })
        assertEquals(setOf("movie:tt0100005"), media.watched)
        assertEquals(listOf(2), media.recent.map { it.episode })
        // The in-progress list from browse must match the recent list from lists.
        assertEquals(media.recent, tv.browse.media(ada.id).inProgress)
        // The other profile's lists are its own, and locked behind its PIN.
        assertEquals("profile-locked", apiError { tv.lists.media(kids.id) }.code)
        tv.account.verifyPin(kids.id, StubBackend.KIDS_PIN)
        assertFalse(tv.lists.isLiked(kids.id, harbour))
    }
}
