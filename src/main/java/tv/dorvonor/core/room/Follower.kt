package tv.dorvonor.core.room

import tv.dorvonor.core.Clock
import tv.dorvonor.core.clockSupersedes
import tv.dorvonor.core.sameLine
import tv.dorvonor.core.isPublishableRate
import tv.dorvonor.core.positionAt
import tv.dorvonor.core.filterDrift
import tv.dorvonor.core.needsHardSeek
import tv.dorvonor.core.startLeadSec
import tv.dorvonor.core.quantizeTrim
import tv.dorvonor.core.computeTrim

/**
 * A follower's per-room media control: merge incoming Clocks, and on each
 * `steer` smooth the measured drift into a playback rate trim and/or a hard seek.
 */
class Follower {
	var applied: Clock? = null
		private set
	private var filtered: Double? = null // smoothed drift, seconds
	private var lastAt = 0L
	private var correcting = false
	private var seekUntil = 0L
	private var seekStartedAt = 0L

	/** The last smoothed drift, seconds. */
	var driftSec: Double? = null
		private set

	/** Measured duration of the last hard seek (ms). */
	var seekLatencyMs: Double? = null
		private set

	/** The position this device should show at `serverMs` (room-clock ms), or null before any Clock. */
	fun target(serverMs: Double): Double? = applied?.let { maxOf(0.0, positionAt(it, serverMs)) }

	/**
	 * Merge an incoming Clock if it supersedes the one applied, resetting the
	 * filter on a new media line. Returns true if applied.
	 */
	fun offer(incoming: Clock, generation: Long): Boolean {
		// Negative generations are rejected here because toUInt would wrap them to huge values.
		if (generation < 0 || !clockSupersedes(incoming, applied, generation.toUInt())) return false
		// Checked against the old Clock before it is replaced; a new line restarts the drift
		// filter and trim.
		val restart = applied == null || !sameLine(applied!!, incoming, LINE_TOLERANCE_SEC)
		applied = incoming
		if (restart) { filtered = null; correcting = false }
		return true
	}

	/** Stamp a locally-issued Clock. The caller assigns the generation. */
	fun publish(
		positionSec: Double,
		playing: Boolean,
		anchor: Double,
		generation: Long,
		rate: Double = 1.0,
	): Clock {
		// A paused Clock is published with rate 0.
		val publishedRate = if (playing) rate else 0.0
		require(isPublishableRate(publishedRate)) { "refusing to publish Clock.rate=$publishedRate" }
		return Clock(
			positionSec = maxOf(0.0, positionSec),
			at = anchor,
			rate = publishedRate,
			generation = generation.coerceIn(0L, 0xFFFFFFFFL).toUInt(),
			0uL,
		)
	}

	/**
	 * Forget the applied Clock, the drift filter and the seek guard.
	 */
	fun reset() {
		applied = null
		filtered = null
		driftSec = null
		correcting = false
		seekUntil = 0L
	}

	/**
	 * The media finished a seek: record how long the last hard seek took, and
	 * shorten the cooldown to the settle window.
	 */
	fun seeked(nowMs: Long) {
		// Zero means no hard seek from steer is pending, so seeks started elsewhere record no
		// latency.
		if (seekStartedAt != 0L) seekLatencyMs = (nowMs - seekStartedAt).toDouble()
		seekStartedAt = 0L
		// Only shortens: a seek started at 0 ms cools down until 2500, but seeked at 500 ends it
		// at 1700.
		seekUntil = minOf(seekUntil, nowMs + SEEK_SETTLE_MS)
	}

	/**
	 * Advance one tick. serverMs is the room-clock time (server ms) handed to positionAt;
	 * nowMs is local ms for the filter/cooldown math.
	 */
	fun steer(media: MediaSample, serverMs: Double, nowMs: Long): Steer {
		val a = applied ?: return Steer()
		// A zero-rate Clock means paused: the device holds still and converges by seek only.
		val hosting = a.rate == 0.0
		val target = maxOf(0.0, positionAt(a, serverMs))
		val expectedRate = if (hosting) 1.0 else a.rate
		val unpause = !hosting && media.paused
		val pause = hosting && !media.paused
		val out = Steer(play = unpause, pause = pause, rate = expectedRate)

		// No sample is taken, so lastAt keeps the pre-settle time and the next dt spans the gap.
		if (media.seeking || nowMs < seekUntil) return out // let the device settle

		val rawDrift = media.positionSec - target
		// The first sample after construction has dt 0.
		val dtMs = if (lastAt != 0L) (nowMs - lastAt).toDouble() else 0.0
		val smoothed = filterDrift(filtered, rawDrift, dtMs)
		filtered = smoothed
		lastAt = nowMs
		driftSec = smoothed

		if (needsHardSeek(smoothed, hosting)) {
			// A zero-rate Clock seeks straight to its position. Otherwise land
			// one start lead ahead, so the seek's own latency is accounted for.
			val lead = if (hosting) 0.0 else startLeadSec(seekLatencyMs)
			val seekTo = if (hosting) target else positionAt(a, lead * 1000 + serverMs)
			seekUntil = nowMs + SEEK_COOLDOWN_MS
			seekStartedAt = nowMs
			filtered = null // the measurement is stale after the jump
			correcting = false
			return out.copy(seekTo = maxOf(0.0, seekTo), driftSec = smoothed)
		}

		if (hosting) return out.copy(driftSec = smoothed) // converge by seek only
		val trim = quantizeTrim(computeTrim(smoothed, correcting))
		// Remembered so the next computeTrim knows a correction is in progress.
		correcting = trim != 1.0
		// The trim scales the Clock's rate, e.g. rate 1.0 with trim 1.02 plays at 1.02.
		return out.copy(rate = a.rate * trim, driftSec = smoothed)
	}

	companion object {
		/** Tolerance used when deciding whether two Clocks are on the same line. */
		const val LINE_TOLERANCE_SEC = 0.001

		const val TICK_MS = 250L
		const val READY_REPORT_MS = 1_000L
		const val SEEK_COOLDOWN_MS = 2_500L
		/** Settle window after a completed seek; [seeked] caps the cooldown with it. */
		const val SEEK_SETTLE_MS = 1_200L
	}
}
