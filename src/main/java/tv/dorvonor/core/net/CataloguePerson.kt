package tv.dorvonor.core.net

import org.json.JSONObject
import java.util.Locale
import kotlin.math.floor

/** The person's subtitle line: "born–died" and the [knownFor]-labelled
 *  role, empty parts dropped, joined with " · ". */
fun lifeLine(p: PersonPage, knownFor: (String) -> String): String {
    // A death year only shows after a birth year, e.g. "1930–2008"; with no birth year the dates
    // part is empty.
    val life      = buildString { if (p.born.isNotEmpty()) { append(p.born); if (p.died.isNotEmpty()) { append("\u2013"); append(p.died) } } }
    val role      = if (p.knownFor.isNotEmpty()) knownFor(p.knownFor) else null
    // Gives e.g. "1930–2008 · Acting"; an empty dates part or an empty label leaves only the other
    // part, with no separator.
    return listOf(life, role).filterNotNull().filter { it.isNotEmpty() }.joinToString(" · ")
}

/** The Wikipedia licensing credit sentence that may appear inside a biography. */
private val CREDIT =
    Regex("""(?:\(\s*)?Description above from the Wikipedia article[^\n]*(?:on Wikipedia|CC-BY-SA)\.?(?:\s*\))?""")
/** A line that only names Wikipedia as the source. */
private val SOURCE =
    Regex("""(?m)^[ \t]*\(?\s*(?:From Wikipedia(?:, the free encyclopedia)?|Source:\s*Wikipedia(?:\.org)?|Wikipedia)\s*\)?\.?[ \t]*$""")

/**
 * Anchored, so only "tt" plus 5 to 10 digits, with nothing around it, matches.
 */
internal val IMDB_ID = Regex("^tt\\d{5,10}$")

/** A biography with the credit and source lines removed and its
 *  whitespace collapsed. */
fun withoutAttribution(bio: String): String =
    bio.replace(CREDIT, " ").replace(SOURCE, " ")
        .replace(Regex("[ \t]+\n"), "\n")
        .replace(Regex("\n{3,}"), "\n\n")
        .replace(Regex("[ \t]{2,}"), " ").trim()

/** Decodes the `rt` block of a title reply: null when the reply has no
 *  such field, None when the field is not an object or holds no scores. */
internal fun parseTitleRt(o: Any?): RtAnswer? {
    val root = o as? JSONObject ?: return null
    if (!root.has(RT_FIELD)) return null
    // A field that is present but not an object means no scores, unlike an absent field, which
    // gives null.
    return (root.opt(RT_FIELD) as? JSONObject)?.let { scores(it) } ?: RtAnswer.None
}

/** Decodes a batched RT reply for the IMDb id asked about. A reply that
 *  does not mention the id at all is Pending. */
internal fun parseRt(o: Any?, id: String): RtAnswer {
    val root = o as? JSONObject ?: return RtAnswer.Pending
    // An id the reply does not mention may still be on its way; an id it lists without usable
    // scores is None.
    if (!root.has(id)) return RtAnswer.Pending
    return (root.opt(id) as? JSONObject)?.let { scores(it) } ?: RtAnswer.None
}

private const val RT_FIELD = "rt"

/** A percentage on the 0–100 scale, rounded; anything else is null. */
private fun pct(o: Any?): Int? {
    val d = (o as? Number)?.toDouble() ?: return null
    // Bounds are inclusive and rounding is half up: 99.5 gives 100, while 100.2 or -1 gives null.
    return if (d.isNaN() || d !in 0.0..100.0) null else Math.round(d).toInt()
}

private fun scores(obj: JSONObject): RtAnswer {
    val critics = pct(obj.optField("critics"))
    val audience = pct(obj.optField("audience"))
    // One score is enough; the other stays null.
    return if (critics != null || audience != null) RtAnswer.Scores(RtScore(critics, audience))
    else RtAnswer.None
}

/** The first code point of the trimmed name, uppercased; "?" for an empty name. */
fun plateLetter(name: String): String {
    val trimmedName = name.trim()
    if (trimmedName.isEmpty()) return "?"
    // Taking the code point keeps a surrogate pair whole; Locale.ROOT keeps casing independent of
    // the device locale.
    return String(Character.toChars(trimmedName.codePointAt(0))).uppercase(Locale.ROOT)
}

/** A trimmed string cut to [max] characters, or "" when not a string. */
private fun trimmed(o: Any?, max: Int): String =
    (o as? String)?.trim()?.take(max) ?: ""

/** Decodes a raw person reply; null when there is no positive whole id
 *  or the name is empty. */
internal fun parsePersonPage(o: Any?): PersonPage? {
    val root = o as? JSONObject ?: return null
    val id = (root.optField("id") as? Number)?.toDouble() ?: return null
    // 9007199254740991 is 2^53−1, the largest whole number a double holds exactly, so the
    // conversion to Long loses nothing.
    if (id <= 0.0 || id != floor(id) || id > 9007199254740991.0) return null
    val name = trimmed(root.optField("name"), 200)
    if (name.isEmpty()) return null
    // Lists keep only items of the matching type, and a photo that is not https becomes null.
    return PersonPage(
        id        = id.toLong(),
        name      = name,
        born      = year(root.optField("born")),
        died      = year(root.optField("died")),
        knownFor  = trimmed(root.optField("knownFor"), 40),
        bio       = withoutAttribution(trimmed(root.optField("bio"), 4000)),
        photo     = (root.optField("photo") as? String)?.takeIf { it.startsWith("https://") },
        movies    = parseItems(root.optField("movies")).filter { it.type == "movie" },
        series    = parseItems(root.optField("series")).filter { it.type == "series" },
    )
}

/** A four-digit year string, or "" for anything else. */
private fun year(o: Any?): String {
    val s = o as? String ?: return ""
    return if (s.matches(Regex("^\\d{4}$"))) s else ""
}
