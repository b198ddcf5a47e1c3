/*
 * Turns play-service replies into typed results and picks the next episode for auto-play. call
 * sends requests through post and turns ApiError into PlayError. parseNext and parsePlan each
 * decode a reply and read the chooser only when no playable copy was found. nextEpisode works on
 * the season list alone. Missing or mistyped fields become null, empty strings, zero or empty
 * lists, except that parsePlan throws on a non-object reply.
 */
package tv.dorvonor.core.play

import org.json.JSONArray
import org.json.JSONObject
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Episode
import tv.dorvonor.core.net.Season
import tv.dorvonor.core.net.optField

// Auto-play chain: next-episode targeting and chooser / plan / next payload parsing.

val TIERS = setOf("2160p", "1080p", "720p", "480p")

/**
 * Only codes prefixed "http-" are rewritten: a call to "/play/next" failing with status 404
 * becomes "next-404", while other codes pass through unchanged; the status is kept either way.
 */
internal fun PlayApi.call(path: String, body: JSONObject): Any? =
    try {
        post(path, body)
    } catch (error: ApiError) {
        throw PlayError(
            if (error.code.startsWith("http-")) "${path.substringAfterLast('/')}-${error.status}" else error.code,
            error.status,
        )
    }

/** The episode that follows, or null when there is none. */
fun nextEpisode(seasons: List<Season>, currentSeason: Int, currentEpisode: Int): Pair<Int, Int>? {
    // Seasons with no episodes are skipped, so a listed but empty season is never a rollover
    // target.
    val seasonsWithAired = seasons
        .filter { it.episodes.isNotEmpty() }
        .sortedBy { it.season }
    val sameSeason = seasonsWithAired.find { it.season == currentSeason }
    val following = sameSeason?.episodes?.map { it.episode }
        ?.filter { it > currentEpisode }
        ?.minOrNull()
    if (following != null) return Pair(currentSeason, following)
    // Season 0 never rolls over into a following season.
    if (currentSeason == 0) return null
    // Example: with seasons 1 (episodes 1–3) and 2 (episodes 2 and 5), current (1, 3) finds
    // nothing later in season 1, so this picks season 2 and returns (2, 2).
    val nextSeason = seasonsWithAired.firstOrNull { it.season > currentSeason } ?: return null
    val first = nextSeason.episodes.minOf { it.episode }
    return Pair(nextSeason.season, first)
}

fun parseChooser(value: Any?): Chooser? {
    val json = value as? JSONObject ?: return null
    // Non-object entries are dropped, and so are groups with an empty rows list; hidden rows alone
    // do not keep a group.
    val groups = (json.optField("groups") as? JSONArray)?.let { groupsJson ->
        (0 until groupsJson.length()).mapNotNull { index ->
            val group = groupsJson.opt(index) as? JSONObject ?: return@mapNotNull null
            ChooserGroup(
                language = group.optField("language") as? String,
                rows = parseChooserRows(group.optField("rows")),
                hidden = parseChooserRows(group.optField("hidden")),
            )
        }.filter { it.rows.isNotEmpty() }
    } ?: emptyList()
    // Returns null rather than an empty Chooser, so callers can read null as nothing to choose.
    if (groups.isEmpty()) return null
    return Chooser(
        reason = json.optField("reason") as? String ?: "",
        language = json.optField("language") as? String ?: "",
        quality = json.optField("quality") as? String ?: "",
        cappedByPlan = json.optField("cappedByPlan") == true,
        groups = groups,
    )
}

private fun parseChooserRows(value: Any?): List<ChooserRow> {
    val rows = value as? JSONArray ?: return emptyList()
    return (0 until rows.length()).mapNotNull { index ->
        val row = rows.opt(index) as? JSONObject ?: return@mapNotNull null
        // Rows without a string copyId are skipped; a missing sizeBytes reads as 0 and non-string
        // alternates are left out.
        val copyId = row.optField("copyId") as? String ?: return@mapNotNull null
        val alternates = row.optField("alternates") as? JSONArray
        ChooserRow(
            copyId = copyId,
            quality = row.optField("quality") as? String,
            sizeBytes = (row.optField("sizeBytes") as? Number)?.toLong() ?: 0L,
            hdr = row.optField("hdr") == true,
            startsQuickly = row.optField("startsQuickly") == true,
            alternates = (0 until (alternates?.length() ?: 0)).mapNotNull { alternates?.opt(it) as? String },
            name = row.optField("name") as? String ?: "",
        )
    }
}

fun parseNext(value: Any?): NextAnswer {
    val json = value as? JSONObject ?: return NextAnswer(null, null, null, null)
    val copy = json.optField("copy") as? JSONObject
    val candidate = copy?.optField("candidate") as? JSONObject
    val url = candidate?.optField("url") as? String
    // The copyId is kept only with a url, and the url only with a copyId, so both are set or both
    // are null.
    val copyId = (copy?.optField("id") as? String)?.takeIf { copy != null && url != null }
    // A chooser is only read when there is no playable copy; without a copy the url is null too.
    return NextAnswer(
        copyId,
        url.takeIf { copyId != null },
        (json.optField("quality") as? JSONObject)?.optField("current") as? String,
        if (copyId != null) null else parseChooser(json.optField("chooser")),
    )
}

fun parsePlan(value: Any?): Plan {
    val json = value as? JSONObject ?: throw PlayError("invalid-plan")
    val start = (json.optField("start") as? JSONObject)?.let {
        val copyId = it.optField("copyId") as? String
        val candidate = it.optField("candidate") as? JSONObject
        val url = candidate?.optField("url") as? String
        // A start needs both a copyId and a candidate url, otherwise start is null and the chooser
        // is parsed instead; an empty managedSelectionId or releaseId becomes null.
        if (copyId == null || url == null || candidate == null) null
        else PlanStart(
            copyId = copyId,
            quality = it.optField("quality") as? String ?: "",
            token = url,
            managedSelectionId = (candidate.optField("managedSelectionId") as? String)?.takeIf(String::isNotEmpty),
            releaseId = (candidate.optField("releaseId") as? String)?.takeIf(String::isNotEmpty),
        )
    }
    // Any noStream object marks the plan as unplayable, with "no-copies" as the reason when no
    // string reason is given.
    val noStream = (json.optField("noStream") as? JSONObject)?.let {
        (it.optField("reason") as? String) ?: "no-copies"
    }
    val chooser = if (start != null) null else parseChooser(json.optField("chooser"))
    // The language comes from audio.language, then the chooser's language, then an empty string;
    // qualities keeps only names found in TIERS, in reply order.
    return Plan(
        playId = json.optField("playId") as? String ?: "",
        mode = (json.optField("quality") as? JSONObject)?.optField("mode") as? String ?: "auto",
        start = start,
        noStream = noStream,
        planOff = json.optField("planOff") == true,
        chooser = chooser,
        language = (json.optField("audio") as? JSONObject)?.optField("language") as? String
            ?: chooser?.language ?: "",
        qualities = (json.optField("qualities") as? JSONArray)?.let { array ->
            (0 until array.length()).mapNotNull { array.opt(it) as? String }.filter { it in TIERS }
        } ?: emptyList(),
    )
}

/**
 * Returns the receiver, because org.json put returns the same object, so calls can be chained.
 */
fun JSONObject.set(k: String, value: Any?): JSONObject = put(k, value)
