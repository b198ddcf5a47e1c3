/*
 * One room member's identity, host flag, playback state, optional position and drift, and cam/mic
 * flags.
 */
package tv.dorvonor.core.room

data class Member(
	val id: String,
	val name: String,
	val color: String,
	val isHost: Boolean,
	val joinedAt: Long,
	val state: String,
	val positionSec: Double? = null,
	val driftSec: Double? = null,
	val peerId: String? = null,
	val cam: Boolean = false,
	val mic: Boolean = false,
)
