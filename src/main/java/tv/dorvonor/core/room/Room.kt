/*
 * A room snapshot whose content and sourceEpoch read from the shared release when present and
 * otherwise fall back to the source.
 */
package tv.dorvonor.core.room

import tv.dorvonor.core.Clock

data class Room(
	val id: String,
	val name: String,
	val hostId: String,
	val ownerUserId: String?,
	val privateMode: Boolean,
	val members: List<Member>,
	val clock: Clock?,
	val source: Source?,
	val sharedRelease: SharedRelease?,
	val protocolVersion: Int,
) {
	/** The shared release's content, else the source's, or null. */
	val content: SourceContent?
		get() = sharedRelease?.content ?: source?.content

	/**
	 * Same precedence as content: the shared release first, then the source.
	 */
	val sourceEpoch: Long?
		get() = sharedRelease?.epoch ?: source?.epoch
}
