package tv.dorvonor.core.net

import org.json.JSONObject
import kotlin.math.floor

// Browse-layer parsing and Continue Watching derivation: plain data in/out.

const val CONTINUE_MAX = 20

const val MAX_PAGES = 25

// A movie is "watched" (not continuable) at >= this played fraction.
const val WATCHED_FRACTION = 0.9

/**
 * The season:episode suffix is optional; a movie id carrying one is rejected further down.
 */
private val MEDIA = Regex("^(movie|series):(tt\\d{5,10})(?::(\\d{1,4}):(\\d{1,5}))?$")

/**
 * NaN and infinite values become null, so they count as missing position or duration.
 */
private fun Any?.finiteOrNull(): Double? = (this as? Number)?.toDouble()?.takeIf { it.isFinite() }

// Distill a /sync change set into the Continue Watching feed. `changes` holds
// the raw /sync change entries.
fun mediaFeed(changes: List<Any?>): MediaFeed {
	// mediaId -> Progress, or null when deleted or lacking position/duration.
	val byMedia = linkedMapOf<String, Progress?>()
	// mediaId -> (showKey, completed)
	val completion = linkedMapOf<String, Pair<String, Boolean>>()
	for (raw in changes) {
		val ch = raw as? JSONObject ?: continue
		if (ch.field("kind") != "progress") continue
		val mediaId = ch.field("mediaId") as? String ?: continue
		val m = MEDIA.matchEntire(mediaId) ?: continue
		val kind = m.groupValues[1]
		if (kind == "movie" && m.groupValues[3].isNotEmpty()) continue // malformed
		val value = ch.field("value") as? JSONObject
		val position = value?.field("position").finiteOrNull()
		val duration = value?.field("duration").finiteOrNull()
		val deletedAt = ch.field("deletedAt")
		// Example: position 540 and duration 600 give 0.9, which counts as watched.
		val completed = position != null && duration != null && deletedAt == null &&
			duration > 0 && (position / duration) >= WATCHED_FRACTION
		// Later changes for the same mediaId overwrite earlier ones, so the last entry in list
		// order wins. Deleted entries are recorded here as not completed.
		completion[mediaId] = Pair("$kind:${m.groupValues[2]}", completed)
		// A later delete, or a change without position or duration, clears an earlier progress
		// entry.
		byMedia[mediaId] = if (position != null && duration != null && deletedAt == null) {
			Progress(
				type = kind, id = m.groupValues[2],
				// Empty season/episode groups (movies) become null.
				season = m.groupValues[3].toIntOrNull(), episode = m.groupValues[4].toIntOrNull(),
				position = position, duration = duration,
				updatedAt = (ch.field("updatedAt") as? Number)?.toLong() ?: 0L,
			)
		} else null
	}
	// newest episode per watched show (excluded from Continue Watching).
	val showNewest = linkedMapOf<String, Progress>()
	for (p in byMedia.values) {
		// Skipping a non-positive duration keeps a division by zero from counting as watched.
		if (p == null || p.type != "series" || p.season == null || p.duration <= 0) continue
		if (p.position / p.duration < WATCHED_FRACTION) continue
		val key = "series:${p.id}"
		// The -1 sentinel lets an updatedAt of 0 still be recorded. On equal timestamps the first
		// entry seen is kept.
		if ((showNewest[key]?.updatedAt ?: -1L) < p.updatedAt) showNewest[key] = p
	}
	// Continue Watching = newest live, resumable entry per type:id; entries
	// without a positive duration count as resumable.
	val continueMap = linkedMapOf<String, Progress>()
	for (p in byMedia.values) {
		// Entries never started (position 0) are not resumable.
		if (p == null || p.position <= 0) continue
		if (p.duration > 0 && p.position / p.duration >= WATCHED_FRACTION) continue
		val key = "${p.type}:${p.id}"
		if ((continueMap[key]?.updatedAt ?: -1L) < p.updatedAt) continueMap[key] = p
	}
	return MediaFeed(
		inProgress = continueMap.values.sortedByDescending { it.updatedAt }.take(CONTINUE_MAX),
		watched = completion.values.filter { it.second }.map { it.first }.toSet(),
		lastFinished = showNewest,
	)
}

// /catalogue/row/:rowId -- one shelf, paged.
fun parseRowPage(src: Any?): RowPage {
	val page = ((src as? JSONObject)?.field("page") as? Number)?.toDouble()
	val row = parseRow(src)
	// Only a whole, non-negative page that fits an Int is kept. 2.5, -1, NaN and infinity all fall
	// back to 0.
	val number = if (page != null && page == floor(page) && page >= 0.0 && page <= Int.MAX_VALUE) page.toInt() else 0
	return RowPage(row, number)
}
