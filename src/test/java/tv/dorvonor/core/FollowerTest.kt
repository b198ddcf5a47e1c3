package tv.dorvonor.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.dorvonor.core.room.Follower
import tv.dorvonor.core.room.MediaSample

/** Follower's sync decisions, computed by the native core stand-in (stubs/native). */
class FollowerTest {
    // 10 s at server time 1 000 ms, playing, source epoch 3.
    private val line = Clock(mediaTime = 10.0, anchor = 1_000.0, rate = 1.0, epoch = 3u, seq = 5uL)

    @Test fun onlyANewerClockOfTheCurrentSourceIsApplied() {
        val f = Follower()
        assertFalse(f.offer(line, -1))
        assertTrue(f.offer(line, 3))
        assertFalse(f.offer(line.copy(seq = 4uL, mediaTime = 50.0), 3))
        assertFalse(f.offer(line.copy(epoch = 2u, seq = 9uL), 3))
        assertTrue(f.offer(line.copy(seq = 6uL), 3))
        assertEquals(12.0, f.target(3_000.0)!!, 1e-9)
    }

    @Test fun smallDriftTrimsTheRateAndLargeDriftSeeksAheadOfTheLine() {
        val f = Follower()
        f.offer(line, 3)
        // 50 ms ahead: within the dead band.
        assertEquals(1.0, f.steer(MediaSample(12.05, false, false), 3_000.0, 10_000).rate, 0.0)
        // Half a second ahead: playback slows down, a little.
        val trim = f.steer(MediaSample(12.75, false, false), 3_250.0, 10_250).rate
        assertTrue("rate $trim", trim < 1.0 && trim >= 0.95)
        // Eight seconds ahead: a hard seek that lands half a second ahead of the line.
        val seek = f.steer(MediaSample(20.5, false, false), 3_500.0, 10_500)
        assertEquals(13.0, seek.seekTo!!, 1e-9)
        // During the cooldown nothing is measured.
        assertNull(f.steer(MediaSample(13.0, false, false), 3_600.0, 10_600).seekTo)
    }

    @Test fun aPausedLineConvergesBySeekOnly() {
        val f = Follower()
        f.offer(f.publish(42.0, playing = false, anchor = 1_000.0, generation = 3).copy(seq = 1uL), 3)
        val s = f.steer(MediaSample(41.9, false, false), 9_000.0, 20_000)
        assertTrue(s.pause)
        assertEquals(1.0, s.rate, 0.0)
        assertNull(s.seekTo)
        assertEquals(42.0, f.steer(MediaSample(41.0, true, false), 9_500.0, 20_500).seekTo!!, 1e-9)
    }
}
