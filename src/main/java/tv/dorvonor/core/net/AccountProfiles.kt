/*
 * Turns the JSON values returned by the account endpoints into typed results, and checks handles
 * and passwords on the client. Strict parsers go through obj and finiteNumber, which throw
 * invalidResponse() when a value has the wrong type, while parseAvatars and several optional
 * fields fall back to empty lists, nulls or defaults. The regexes and helpers at the top are
 * shared by these functions, and none of them keeps state or needs calls in a set order.
 */
package tv.dorvonor.core.net

import org.json.JSONArray
import org.json.JSONObject

/**
 * Accepts exactly 43 characters drawn from letters, digits, underscore and hyphen; RESET_TOKEN
 * uses the same rule.
 */
private val PAIRING_ID = "^[A-Za-z0-9_-]{43}$".toRegex()

val RESET_TOKEN = "^[A-Za-z0-9_-]{43}$".toRegex()

internal fun obj(v: Any?): JSONObject = v as? JSONObject ?: throw invalidResponse()

/**
 * Rejects non-numbers as well as NaN and infinite values, so a Double.NaN throws just as a string
 * would.
 */
private fun finiteNumber(v: Any?): Number = (v as? Number)?.takeIf { it.toDouble().isFinite() } ?: throw invalidResponse()

/**
 * The first key holding a String wins even if it trims to empty, and later keys are not tried; a
 * null object or no string match gives "".
 */
private fun firstTrimmedString(o: JSONObject?, vararg keys: String): String =
  keys.firstNotNullOfOrNull { k -> o?.let { optField(it, k) } as? String }?.trim().orEmpty()

private val HEX = "^#[0-9a-fA-F]{6}$".toRegex()

/** Handle-check codes the client recognises; any other code is dropped. */
private val HANDLE_CODES = setOf("bad-format", "reserved", "taken", "held")

/** Normalises a handle; returns null unless the result is 3 to 24 characters long. */
fun normaliseHandle(raw: String): String? {
  // Worked example: " @@Foo__Bar--Baz- " becomes "foo__bar--baz-", then "foobar--baz-", then
  // "foobar-baz-", and finally "foobar-baz". A leading hyphen is not removed.
  var h = raw.trim().lowercase()
  h = h.trimStart('@').replace(Regex("[^a-z0-9-]"), "").replace(Regex("-{2,}"), "-").trimEnd('-')
  // Length is checked after cleanup, so "ab!" shrinks to "ab" and yields null.
  return h.takeIf { it.length in 3..24 }
}

/** Parses the avatar directory, keeping only ids in [known], each once, in order. */
fun parseAvatars(value: Any?, known: Collection<String>): List<Avatar> {
  // A reply that is not an object, or one without an avatars array, gives an empty list rather
  // than throwing.
  val list = ((value as? JSONObject)?.let { optField(it, "avatars") } as? JSONArray) ?: return emptyList()
  val seen = mutableSetOf<String>()
  val out = mutableListOf<Avatar>()
  for (i in 0 until list.length()) {
    val item = list.opt(i)
    val o = item as? JSONObject
    // Entries may be bare strings or objects with an id; a bare string has no object, so every
    // other field takes its default.
    val id = (if (item is String) item else o?.let { optField(it, "id") } as? String)?.trim().orEmpty()
    // An entry with no usable id has nothing to render or pick.
    if (id.isEmpty()) continue
    // Only art the caller can display passes.
    if (id !in known) continue
    // For a repeated id, the first entry is kept.
    if (!seen.add(id)) continue
    // Only a #rrggbb value survives, lowercased, so "#ABCDEF" becomes "#abcdef" and "abcdef"
    // becomes null. A missing name turns "fox" into "Fox", and only a Boolean true under either
    // key marks memberOnly.
    val bg = firstTrimmedString(o, "bgColor", "bg_color")
    out +=
      Avatar(
        id = id,
        displayName =
          firstTrimmedString(o, "displayName", "display_name").ifEmpty { id.replaceFirstChar { it.uppercase() } },
        category = firstTrimmedString(o, "category").lowercase().ifEmpty { "dorvonor" },
        memberOnly = (o?.let { optField(it, "memberOnly") } == true) || (o?.let { optField(it, "member_only") } == true),
        bgColor = bg.takeIf { HEX.matches(it) }?.lowercase(),
      )
  }
  return out
}

fun parseHandleCheck(value: Any?): HandleCheck {
  val o = obj(value)
  val available = optField(o, "available") == true
  // An unrecognised code becomes null, while available is still reported.
  val code = (optField(o, "code") as? String)?.takeIf { it in HANDLE_CODES }
  val handle = optField(o, "handle") as? String
  return HandleCheck(available, code, handle)
}

fun parseLook(value: Any?): Look {
  // The look must be an object nested under "look", otherwise this throws.
  val o = obj(optField(obj(value), "look"))
  val avatarId = optField(o, "avatarId") as? String
  // A colour that is not a #rrggbb value is dropped.
  val avatarColor = (optField(o, "avatarColor") as? String)?.takeIf { HEX.matches(it) }
  // A missing updatedAt becomes 0, and a fractional value is truncated.
  val updatedAt = (optField(o, "updatedAt") as? Number)?.toLong() ?: 0L
  return Look(avatarId, avatarColor, updatedAt)
}

fun parsePairPoll(value: Any?): PairPoll {
  val o = obj(value)
  // pending tolerates a missing expiresIn as 0, but slow_down needs a finite interval; any other
  // status throws.
  return when (optField(o, "status")) {
    "pending" -> PairPoll.Pending((optField(o, "expiresIn") as? Number)?.toInt() ?: 0)
    "slow_down" -> PairPoll.SlowDown(finiteNumber(optField(o, "interval")).toInt())
    "confirmed" -> PairPoll.Confirmed(parseSession(o))
    "expired" -> PairPoll.Expired
    else -> throw invalidResponse()
  }
}

fun parsePairStart(value: Any?): PairStart {
  val o = obj(value)
  val pairingId = optField(o, "pairingId") as? String ?: throw invalidResponse()
  if (!PAIRING_ID.matches(pairingId)) throw invalidResponse()
  val userCode = optField(o, "userCode") as? String ?: throw invalidResponse()
  val verificationUri = optField(o, "verificationUri") as? String ?: throw invalidResponse()
  val verificationUriComplete = optField(o, "verificationUriComplete") as? String ?: throw invalidResponse()
  val expiresIn = finiteNumber(optField(o, "expiresIn")).toInt()
  val interval = finiteNumber(optField(o, "interval")).toInt()
  return PairStart(pairingId, userCode, verificationUri, verificationUriComplete, expiresIn, interval)
}

fun parseVerificationOf(value: Any?): Verification {
  val o = obj(value)
  // pending defaults to true when it is absent or not a Boolean.
  return Verification(
    (optField(o, "pending") as? Boolean) ?: true,
    finiteNumber(optField(o, "attemptsLeft")).toInt(),
    finiteNumber(optField(o, "codeExpiresAt")).toLong(),
    finiteNumber(optField(o, "resendInSeconds")).toInt(),
  )
}

/** Returns a problem code or null. Passwords are never trimmed and never logged. */
fun passwordProblem(
  password: String,
  rule: PasswordRule,
): String? =
  when {
    // The minimum counts UTF-16 chars but the maximum counts UTF-8 bytes, so "é" counts as 1 char
    // and 2 bytes; a short password is reported as too short first.
    password.length < rule.minLength -> "password-too-short"
    password.toByteArray(Charsets.UTF_8).size > rule.maxBytes -> "password-too-long"
    else -> null
  }
