/*
 * Tests a Follower against one fixed clock line, checking each answer against the free functions
 * positionAt, computeTrim, quantizeTrim and startLeadSec rather than against fixed numbers. Every
 * case builds a fresh Follower and offers it a line first, because target and steer work from the
 * applied line.
 */
package tv.dorvonor.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.dorvonor.core.room.Follower
import tv.dorvonor.core.room.MediaSample

/** Follower acting on the sync answers of the native core (stubs/native). */
class FollowerTest {
    // 10 s at server time 1 000 ms, playing, source epoch 3.
    private val line = Clock(mediaTime = 10.0, anchor = 1_000.0, rate = 1.0, epoch = 3u, seq = 5uL)

    @Test fun aNegativeGenerationIsRefusedAndTheAppliedLineIsTheTarget() {
        val f = Follower()
        // A generation of -1 is refused and leaves the Follower with no line, so target has
        // nothing to report.
        assertFalse(f.offer(line, -1))
        assertNull(f.target(3_000.0))
        assertTrue(f.offer(line, 3))
        assertEquals(positionAt(line, 3_000.0), f.target(3_000.0)!!, 0.0)
    }

    @Test fun aTrimScalesTheLineRateAndAHardSeekLandsOneStartLeadAheadThenCoolsDown() {
        val f = Follower()
        f.offer(line.copy(rate = 1.5), 3)
        val trim = f.steer(MediaSample(13.5, false, false), 3_000.0, 10_000)
        // The expected rate is the line's own rate of 1.5 times the quantized trim from the drift
        // the Follower recorded, so a trim scales the line rate instead of replacing it.
        assertEquals(1.5 * quantizeTrim(computeTrim(f.driftSec!!, false)), trim.rate, 0.0)
        val seek = f.steer(MediaSample(40.0, false, false), 3_500.0, 10_500)
        // A sample at 40 s is far enough off to force a seek, and the seek target is the line's
        // position startLeadSec(null) seconds, in milliseconds, past the steer time.
        assertEquals(positionAt(line.copy(rate = 1.5), startLeadSec(null) * 1000 + 3_500.0), seek.seekTo!!, 0.0)
        // During the cooldown nothing is measured.
        assertNull(f.steer(MediaSample(40.0, false, false), 3_600.0, 10_600).seekTo)
    }

    @Test fun aPausedLineConvergesBySeekOnly() {
        val f = Follower()
        // publish builds a paused line at 42 s, and seq is set to 1 before that line is offered
        // back.
        f.offer(f.publish(42.0, playing = false, anchor = 1_000.0, generation = 3).copy(seq = 1uL), 3)
        val s = f.steer(MediaSample(41.9, false, false), 9_000.0, 20_000)
        // On a paused line a sample close to the target gets pause with rate 1.0 and no seek, so
        // no trim is used.
        assertTrue(s.pause)
        assertEquals(1.0, s.rate, 0.0)
        assertNull(s.seekTo)
        // A sample far from a paused line seeks straight to the target for that same moment.
        assertEquals(f.target(9_500.0)!!, f.steer(MediaSample(30.0, true, false), 9_500.0, 20_500).seekTo!!, 0.0)
    }
}
