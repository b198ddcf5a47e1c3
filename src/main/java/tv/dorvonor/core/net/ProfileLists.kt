/*
 * Turns JSON payloads about a profile's media into saved, liked, change-page and resume records.
 * Fields are read through optField, and numbers through finiteDouble, so a value that is not a
 * number or is infinite falls back to a default instead of failing. Only parseLikes and
 * parseChangesPage throw ContractError, and only when the top-level shape is wrong. readChanges
 * folds a list of change entries into ProfileMedia, where a later entry for the same mediaId
 * replaces an earlier one.
 */
package tv.dorvonor.core.net

import org.json.JSONArray
import org.json.JSONObject

/** Upper bound on the saved titles returned by [readChanges]. */
const val LIBRARY_MAX = 200

/**
 * Accepts a title id, or an episode id with two extra numeric parts such as series:tt1234567:2:5;
 * when those parts are absent, their group values are empty strings.
 */
private val MEDIA = Regex("^(movie|series):(tt\\d{5,10})(?::(\\d{1,4}):(\\d{1,5}))?\$")
private val TITLE_MEDIA = Regex("^(movie|series):(tt\\d{5,10})\$")
private val LIST_PROFILE_ID = Regex("^[A-Za-z0-9-]{1,128}\$")

fun parseSavedAnswer(payload: Any?, fallbackRevision: Long): LibraryRecord {
    val record = (payload as? JSONObject)?.let { optField(it, "record") } as? JSONObject ?: JSONObject()
    // Without a finite revision, the answer counts as fallbackRevision + 1, so a fallback of 7
    // yields 8.
    return LibraryRecord(
        optField(record, "deletedAt") == null,
        optField(record, "revision").finiteDouble()?.toLong() ?: fallbackRevision + 1
    )
}

fun parseLibraryRecord(payload: Any?, ref: MediaRef): LibraryRecord {
    // lastOrNull takes the last matching change in the array; with no match the title reads as
    // unsaved at revision 0.
    val latest = records(payload, "changes").lastOrNull {
        optField(it, "kind") == "library" && optField(it, "mediaId") == ref.mediaId
    }
    return LibraryRecord(
        saved = latest != null && optField(latest, "deletedAt") == null,
        revision = latest?.let { optField(it, "revision") }.finiteDouble()?.toLong() ?: 0
    )
}

/** Whether the `record` in [payload] is present and not deleted. */
fun parseLikeAnswer(payload: Any?): Boolean {
    val record = (payload as? JSONObject)?.let { optField(it, "record") } as? JSONObject ?: return false
    return optField(record, "deletedAt") == null
}

/** Liked titles from [payload], newest first, bounded to [limit]. */
fun parseLikes(payload: Any?, limit: Int = 120): List<Liked> {
    val body = payload as? JSONObject ?: throw ContractError()
    // A payload that is not an object, or a likes field that is missing or not an array, is a
    // contract error, while bad individual entries are only skipped.
    if (optField(body, "likes") !is JSONArray) throw ContractError()
    return records(body, "likes")
        .mapNotNull { record ->
            if (optField(record, "deletedAt") != null) return@mapNotNull null
            val mediaId = optField(record, "mediaId") as? String ?: return@mapNotNull null
            // TITLE_MEDIA rejects episode ids, so only whole movies and series become Liked
            // entries.
            val parsed = TITLE_MEDIA.matchEntire(mediaId) ?: return@mapNotNull null
            val title = (optField(record, "value") as? JSONObject)
                ?.let { optField(it, "title") } as? String
            // An entry without a finite likedAt stamp gets 0 and sorts last.
            Liked(
                parsed.groupValues[1],
                parsed.groupValues[2],
                title?.takeIf { it.isNotEmpty() } ?: parsed.groupValues[2],
                record.stamp("likedAt")
            )
        }
        .sortedByDescending { it.likedAt }
        .take(limit)
}

fun parseChangesPage(payload: Any?): ChangesPage {
    val body = payload as? JSONObject ?: throw ContractError()
    val changes = optField(body, "changes") as? JSONArray ?: throw ContractError()
    // The cursor is kept only when hasMore is exactly true, so a page without that flag yields
    // null even if a cursor is present.
    val nextCursor = optField(body, "nextCursor").finiteDouble()?.toLong()
    return ChangesPage(
        list(changes),
        if (optField(body, "hasMore") == true) nextCursor else null
    )
}

fun readChanges(changes: List<Any?>): ProfileMedia {
    // All three maps are keyed by mediaId and assigned on every matching change, so the last
    // change per id wins; a null value means a later change cleared an earlier one.
    val saves = mutableMapOf<String, Saved?>()
    val finished = mutableMapOf<String, Pair<String, Boolean>>()
    val resume = mutableMapOf<String, Progress?>()
    changes.forEach { change ->
        if (change !is JSONObject) return@forEach
        val mediaId = optField(change, "mediaId") as? String ?: return@forEach
        val match = MEDIA.matchEntire(mediaId) ?: return@forEach
        val type = match.groupValues[1]
        val id = match.groupValues[2]
        val season = match.groupValues[3]
        val episode = match.groupValues[4]
        // A movie id never carries a season and episode.
        if (type == "movie" && season.isNotEmpty()) return@forEach
        val value = optField(change, "value") as? JSONObject
        val deleted = optField(change, "deletedAt") != null
        val updatedAt = change.stamp("updatedAt")
        when (optField(change, "kind")) {
            "library" -> {
                // Only title-level, non-deleted library entries whose value mediaType equals the
                // id's type are saved; an empty or missing title falls back to the id.
                saves[mediaId] = if (
                    season.isEmpty() &&
                    !deleted &&
                    value?.let { optField(it, "mediaType") } == type
                ) {
                    Saved(type, id, (value?.let { optField(it, "title") } as? String)?.takeIf { it.isNotEmpty() } ?: id, updatedAt)
                } else null
            }
            "progress" -> {
                val position = value?.let { optField(it, "position") }.finiteDouble()
                val duration = value?.let { optField(it, "duration") }.finiteDouble()
                val titleKey = "$type:$id"
                // A progress entry is finished at 90 percent: position 5400 of duration 6000 gives
                // 0.9 and counts.
                finished[mediaId] = Pair(
                    titleKey,
                    position != null && duration != null && !deleted &&
                        duration > 0 && position / duration >= 0.9
                )
                resume[mediaId] = if (position != null && duration != null && !deleted) {
                    Progress(type, id, season.toIntOrNull(), episode.toIntOrNull(), position, duration, updatedAt)
                } else null
            }
        }
    }
    val saved = saves.values
        .filterNotNull()
        .sortedByDescending { it.listedAt }
        .take(LIBRARY_MAX)
    // A title key is watched when the last progress entry for any of its ids, such as a single
    // episode, is finished.
    val watched = finished.values
        .filter { it.second }
        .map { it.first }
        .toSet()
    // Entries at position 0 or below, or at 90 percent or more, are dropped; per title the newest
    // updatedAt wins, and on a tie the first one seen stays.
    val recent = resume.values.fold(mutableMapOf<String, Progress>()) { byTitle, next ->
        if (next == null || next.position <= 0 ||
            (next.duration > 0 && next.position / next.duration >= 0.9)
        ) return@fold byTitle
        val key = "${next.type}:${next.id}"
        val current = byTitle[key]
        if ((current?.updatedAt ?: -1) < next.updatedAt) byTitle[key] = next
        byTitle
    }.values.sortedByDescending { it.updatedAt }
    return ProfileMedia(saved, watched, recent)
}

internal fun records(payload: Any?, key: String): List<JSONObject> {
    // A missing key, a non-object payload or non-object elements give fewer records rather than an
    // error.
    val values = ((payload as? JSONObject)?.let { optField(it, key) } as? JSONArray)?.let(::list) ?: emptyList()
    return values.filterIsInstance<JSONObject>()
}

private fun list(value: JSONArray): List<Any?> =
    (0 until value.length()).map(value::opt)

/**
 * A missing or non-finite stamp reads as 0.
 */
private fun JSONObject.stamp(key: String): Long = optField(this, key).finiteDouble()?.toLong() ?: 0
private fun Any?.finiteDouble(): Double? =
    (this as? Number)?.toDouble()?.takeIf(Double::isFinite)
