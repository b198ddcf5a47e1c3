/*
 * Checks where UpNext places its prompt for a two-chapter title, and the countdown the card
 * reports as playback nears 1400 s.
 */
package tv.dorvonor.core.play

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import tv.dorvonor.core.Chapter

/** Up next on the prompt the native core (stubs/native) finds. */
class UpNextTest {
    private val chapters = listOf(Chapter(0.0, 1300.0, "Episode"), Chapter(1320.0, 1400.0, "End Credits"))

    @Test fun thePromptOpensWhereTheCoreSaysAndTheCardCountsDownToTheAdvance() {
        assertNull(UpNext.promptAt(chapters, 0.0))
        val at = UpNext.promptAt(chapters, 1400.0)!!
        val upNext = UpNext(fromPlay = 0)
        assertNull(upNext.update(0, UpNext.Phase.PLAYING, at - 1, 1400.0, at, prompting = true, enabled = true))
        assertEquals(0, upNext.update(0, UpNext.Phase.PLAYING, at, 1400.0, at, true, true)!!.countdownSec)
        // The expected 13 matches 1400 − 1387.2 = 12.8, rounded up.
        assertEquals(13, upNext.update(0, UpNext.Phase.PLAYING, 1387.2, 1400.0, at, true, true)!!.countdownSec)
        upNext.update(0, UpNext.Phase.PLAYING, 1400.0, 1400.0, at, true, true)
        // The first take after the end consumes the advance, and a second take finds none.
        assertEquals(true to false, upNext.take() to upNext.take())
    }
}
