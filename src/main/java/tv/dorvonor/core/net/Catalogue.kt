/*
 * Converts loosely typed org.json values into the home, row, search and title-detail models. Every
 * public parser reaches parseItem, parsePerson and the small coercers at the bottom of the file.
 * Those coercers turn wrong-typed or out-of-range fields into an empty string or null, so a bad
 * field never throws. parseTitle is the only parser that throws, and only when the top-level value
 * is not a valid item. Repeated entries are dropped with the first occurrence kept, before any cap
 * is applied.
 */
package tv.dorvonor.core.net

import org.json.JSONArray
import org.json.JSONObject
import java.util.regex.Pattern
import kotlin.math.floor

// Catalogue responses parsed into typed models.

// Parse bounds and accepted formats:
private const val CREW_MAX = 3
private const val MORE_MAX = 20
/**
 * Left internal, not private, so code outside this file in the same module can check ids against
 * the same pattern.
 */
internal val IMDB = Regex("^tt\\d{5,10}$")
private val DATE = Regex("^\\d{4}-\\d{2}-\\d{2}$")
private const val TRAILERS_MAX = 5

/**
 * A non-string, or a URL with any other scheme, gives null, so the model never holds a plain-http
 * or relative link.
 */
private fun https(v: Any?): String? = (v as? String)?.takeIf { it.startsWith("https://") }

fun parseHome(src: Any?): Home {
	val o = src as? JSONObject ?: JSONObject()
	// When the rows value is not an array, the home has no rows. A row whose id is missing or not
	// a string parses to an empty id and is dropped here.
	val rows = (o.field("rows") as? JSONArray)
		?.let { a -> (0 until a.length()).map { parseRow(a.opt(it)) }.filter { it.id.isNotEmpty() } }
		?: emptyList()
	return Home(region = text(o.field("region")), lang = text(o.field("lang")), rows = rows)
}

// One item; null for anything without a valid id/type (the navigable-shape gate).
private fun parseItem(src: Any?): Item? {
	val o = src as? JSONObject ?: return null
	val id = o.field("id") as? String ?: return null
	val type = o.field("type") as? String ?: return null
	// The id must match the IMDB pattern and the type must be exactly "movie" or "series".
	// Anything else is rejected, even if every other field is well formed.
	if (!IMDB.matches(id) || (type != "movie" && type != "series")) return null
	val genres = (o.field("genres") as? JSONArray)?.let { a -> (0 until a.length()).mapNotNull { a.opt(it) as? String } } ?: emptyList()
	return Item(
		id = id, type = type, tmdbId = (o.field("tmdbId") as? Number)?.toLong() ?: 0L,
		name = text(o.field("name")), description = text(o.field("description")),
		poster = https(o.field("poster")), background = https(o.field("background")),
		releaseInfo = text(o.field("releaseInfo")), genres = genres, logo = https(o.field("logo")),
		tmdbRating = rating(o.field("tmdbRating")),
	)
}

fun parseItems(src: Any?): List<Item> =
	(src as? JSONArray)?.let { arr ->
		(0 until arr.length())
			.mapNotNull { i -> parseItem(arr.opt(i)) }
			.distinctBy { it.id }
	} ?: emptyList()

// Requires id and name; the profile is kept only if it is https.
private fun parsePerson(src: Any?): Person? {
	val o = src as? JSONObject ?: return null
	// The id must be a whole number of at least 1. For example, 0, -5, 2.5 and "7" as a string all
	// reject the person.
	val id = whole(o.field("id"), min = 1, max = Int.MAX_VALUE) ?: return null
	val name = text(o.field("name")).trim()
	if (name.isEmpty()) return null
	return Person(id = id.toLong(), name = name, profile = https(o.field("profile")))
}

fun parseRow(src: Any?): Row {
	val o = src as? JSONObject ?: JSONObject()
	return Row(
		id = text(o.field("id")), title = text(o.field("title")),
		ranked = o.field("ranked") == true, hasMore = o.field("hasMore") == true,
		items = parseItems(o.field("items")),
	)
}

fun parseSearch(src: Any?): SearchResult {
	val o = src as? JSONObject ?: JSONObject()
	return SearchResult(region = text(o.field("region")), lang = text(o.field("lang")), items = parseItems(o.field("items")))
}

// One series' seasons (season 0 kept; malformed entries dropped). Each season
// carries its episodes, sorted by number.
private fun parseSeasons(src: Any?): List<Season> {
	val arr = src as? JSONArray ?: return emptyList()
	// The map is keyed by season number, so the first entry for a number is kept and later
	// duplicates are skipped by the check below.
	val out = linkedMapOf<Int, Season>()
	for (i in 0 until arr.length()) {
		val s = arr.opt(i) as? JSONObject ?: continue
		val season = whole(s.field("season"), min = 0, max = 999) ?: continue
		if (season in out) continue
		val eps = (s.field("episodes") as? JSONArray)?.let { ea ->
			val byNum = linkedMapOf<Int, Episode>()
			for (j in 0 until ea.length()) {
				val e = ea.opt(j) as? JSONObject ?: continue
				val episode = whole(e.field("episode"), min = 0, max = 9999) ?: continue
				if (episode in byNum) continue
				byNum[episode] = Episode(
					season = season, episode = episode,
					title = text(e.field("title")).ifEmpty { text(e.field("name")) },
					overview = text(e.field("overview")),
					released = text(e.field("released")).takeIf { DATE.matches(it) } ?: "",
					still = https(e.field("still")),
				)
			}
			byNum.values.sortedBy { it.episode }
		} ?: emptyList()
		out[season] = Season(season = season, episodes = eps)
	}
	return out.values.sortedBy { it.season }
}

// The title detail; throws ApiError when the requested item itself isn't valid.
// Carries seasons only for series (else empty); `more` drops the title itself
// and is capped.
@Throws(ApiError::class)
fun parseTitle(src: Any?): Title {
	// A non-null item proves src is a JSONObject, so the cast on the next line cannot fail.
	val item = parseItem(src) ?: throw ApiError(0, "invalid-response")
	val o = src as JSONObject
	val release = text(o.field("releaseDate"))
	val more = ((o.field("more") as? JSONObject)?.let { parseItems(it.field("items")) } ?: emptyList())
		.filter { it.id != item.id }.take(MORE_MAX)
	return Title(
		item = item,
		originalTitle = text(o.field("originalTitle")),
		originalLanguage = text(o.field("originalLanguage")),
		runtime = whole(o.field("runtime"), min = 1, max = 1000),
		seasons = if (item.type == "series") parseSeasons(o.field("seasons")) else emptyList(),
		releaseDate = if (DATE.matches(release)) release else "",
		cast = parseCast(o.field("cast")),
		directors = people(o.field("directors"), CREW_MAX),
		writers = people(o.field("writers"), CREW_MAX),
		creators = people(o.field("creators"), CREW_MAX),
		trailers = parseTrailers(o.field("trailers")),
		more = more,
		imdbRating = rating(o.field("imdbRating")),
	)
}

// Cast → top-18 CastMember, deduped by person id.
private const val CAST_MAX = 18
private fun parseCast(src: Any?): List<CastMember> {
	val arr = src as? JSONArray ?: return emptyList()
	val seen = linkedMapOf<Long, CastMember>()
	for (i in 0 until arr.length()) {
		val o = arr.opt(i) as? JSONObject ?: continue
		val person = parsePerson(o) ?: continue
		// Only the first appearance of a person id is kept, together with its character text.
		if (person.id !in seen) seen[person.id] = CastMember(person, text(o.field("character")))
	}
	return seen.values.take(CAST_MAX)
}

// Trailers → top-5 with a valid 6-20 char [A-Za-z0-9_-] key, de-duplicated by key.
private fun parseTrailers(src: Any?): List<Trailer> {
	val arr = src as? JSONArray ?: return emptyList()
	val key = Pattern.compile("^[A-Za-z0-9_-]{6,20}$")
	val out = (0 until arr.length()).mapNotNull { i ->
		val t = arr.opt(i) as? JSONObject ?: return@mapNotNull null
		val k = t.field("key") as? String ?: return@mapNotNull null
		if (key.matcher(k).matches()) Trailer(k, text(t.field("name"))) else null
	}
	// Duplicates are removed before the cap, so five distinct keys are returned whenever five
	// exist.
	return out.distinctBy { it.key }.take(TRAILERS_MAX)
}

private fun people(src: Any?, cap: Int): List<Person> =
	(src as? JSONArray)?.let { a -> (0 until a.length()).mapNotNull { i -> parsePerson(a.opt(i)) }.distinctBy { it.id }.take(cap) } ?: emptyList()

// A rating in (0, 10], rounded to one decimal; null otherwise.
private fun rating(v: Any?): Double? {
	val d = (v as? Number)?.toDouble() ?: return null
	if (d.isNaN() || d <= 0.0 || d > 10.0) return null
	// Rounding to one decimal works like this: 9.96 → 99.6 → 100 → 10.0, and 0.04 → 0.4 → 0 → 0.0.
	val rounded = Math.round(d * 10) / 10.0
	// A small positive input that rounds down to 0.0, such as 0.04, is reported as null.
	return if (rounded > 0.0) rounded else null
}

/**
 * Any non-string value, including JSON numbers, becomes an empty string.
 */
private fun text(v: Any?): String = (v as? String) ?: ""

// An integral number within [min, max]; null otherwise.
private fun whole(v: Any?, min: Int, max: Int): Int? {
	val d = (v as? Number)?.toDouble() ?: return null
	// Values pass through a double so that 3 and 3.0 both count as whole. For example, 2.5 fails
	// the floor test and a string fails the Number cast, so both give null.
	return if (d == floor(d) && d >= min && d <= max) d.toInt() else null
}
