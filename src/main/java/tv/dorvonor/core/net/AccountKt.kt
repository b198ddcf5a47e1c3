@file:JvmName("AccountKt")

package tv.dorvonor.core.net

import org.json.JSONArray
import org.json.JSONObject

/** Default policy used when a response omits it or sends an invalid one. */
val DEFAULT_PASSWORD_RULE = PasswordRule(12, 256)

/** The signed-out session. */
val SIGNED_OUT: Session = Session.None("invite", DEFAULT_PASSWORD_RULE)

/** A four-digit PIN. */
private val PIN = Regex("^[0-9]{4}$")

/** A loose email address shape. */
private val EMAIL = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

/** A profile id that fits in one URL path segment. */
internal val PROFILE_ID = Regex("^[A-Za-z0-9-]{1,128}$")

private val COLOR = Regex("^#[0-9a-fA-F]{6}$")

/**
 * Lowercase codes such as "us" do not match.
 */
private val REGION = Regex("^[A-Z]{2}$")

/** Throws for a response that does not have the expected shape. */
fun bad(): Nothing = throw ApiError(0, "invalid-response")

/** The error [bad] throws, under the names the other parsers throw it by. */
fun invalidResponse(): ApiError = ApiError(0, "invalid-response")
internal fun fail(): ApiError = invalidResponse()
internal fun MalformedResponseError(): ApiError = invalidResponse()
internal fun ContractError(): ApiError = invalidResponse()
internal fun ApiException(code: String): ApiError = ApiError(0, code)

private fun rec(value: Any?): JSONObject = value as? JSONObject ?: bad()

/** The string shape, which the API does not make optional. */
private fun str(value: Any?): String = value as? String ?: bad()

private fun bool(value: Any?): Boolean = value as? Boolean ?: bad()

/**
 * Numbers with no fractional part count as whole, so 12.0 passes and 12.5 does not. NaN and
 * infinities fail.
 */
private fun whole(value: Any?): Boolean =
    value is Int || value is Long || (value is Number && value.toDouble() % 1.0 == 0.0)

/**
 * Rejects null, non-numbers, NaN and infinities. Fractions pass, and the int and long conversions
 * truncate toward zero, so 3.9 becomes 3. Values beyond a type's range clamp to its bounds.
 */
private fun num(value: Any?): Double {
    val number = value as? Number
    return number?.toDouble()?.takeIf { it.isFinite() } ?: bad()
}

private fun asInt(value: Any?): Int = num(value).toInt()

/**
 * The value goes through Double, so longs beyond 2^53 lose precision.
 */
private fun asLong(value: Any?): Long = num(value).toLong()

/**
 * Only an absent or null value yields null. Any other non-number still throws.
 */
private fun optLong(value: Any?): Long? = value?.let { asLong(it) }

private fun parseAccount(value: Any?): Account {
    val obj = rec(value)
    return Account(
        id = str(obj.v("id")),
        email = str(obj.v("email")),
        username = str(obj.v("username")),
        createdAt = asLong(obj.v("createdAt")),
        premiumUntil = optLong(obj.v("premiumUntil")),
    )
}

/**
 * An absent or null pending takes the default, and a non-boolean one throws. The other three
 * fields are required.
 */
private fun parseVerification(value: Any?, default: Boolean = true): Verification {
    val obj = rec(value)
    return Verification(
        pending = obj.v("pending")?.let(::bool) ?: default,
        attemptsLeft = asInt(obj.v("attemptsLeft")),
        codeExpiresAt = asLong(obj.v("codeExpiresAt")),
        resendInSeconds = asInt(obj.v("resendInSeconds")),
    )
}

/**
 * name falls back to label, so this throws only when both are missing or not strings. Missing
 * times become 0.
 */
fun parseDevice(value: Any?): Device {
    val obj = rec(value)
    val account = obj.v("label") as? String
    val device = obj.v("name") as? String ?: str(account)
    return Device(
        id = str(obj.v("id")),
        name = device,
        label = account.orEmpty(),
        current = obj.v("current") as? Boolean == true,
        lastSeenAt = optLong(obj.v("lastSeenAt")) ?: 0L,
        registeredAt = optLong(obj.v("registeredAt")) ?: 0L,
    )
}

/**
 * minLength 8 with maxBytes 64 gives PasswordRule(8, 64). minLength 8.5, minLength 0, or maxBytes
 * 6 with minLength 8 yields the default. A non-object value, including null, also yields the
 * default.
 */
fun parsePasswordRule(value: Any?): PasswordRule {
    val obj = value as? JSONObject ?: return DEFAULT_PASSWORD_RULE
    val minLength = obj.v("minLength")
    val maxBytes = obj.v("maxBytes")
    // Malformed or out-of-range values fall back to the default rule.
    return if (minLength is Number && maxBytes is Number &&
        whole(minLength) && whole(maxBytes) &&
        minLength.toLong() > 0 && maxBytes.toLong() >= minLength.toLong() &&
        maxBytes.toLong() <= Int.MAX_VALUE.toLong()
    ) PasswordRule(minLength.toInt(), maxBytes.toInt()) else DEFAULT_PASSWORD_RULE
}

/**
 * Missing devices give an empty list and a missing allowance gives null. verification is required,
 * and its pending defaults to true.
 */
private fun parseNewDevice(value: Any?): NewDevice {
    val obj = rec(value)
    // Only the known steps are accepted.
    val step = when (val found = obj.v("step")) { "code", "remove", "name" -> found as String; else -> bad() }
    return NewDevice(
        step = step,
        suggestedName = obj.v("suggestedName") as? String ?: "",
        limit = optLong(obj.v("limit"))?.toInt(),
        devices = (obj.v("devices") as? JSONArray)
            ?.let { array -> (0 until array.length()).map { parseDevice(array.opt(it)) } } ?: emptyList(),
        verification = parseVerification(obj.v("verification")),
        allowance = (obj.v("allowance") as? JSONObject)?.let {
            Allowance(
                remaining = asInt(it.v("remaining")),
                used = asInt(it.v("used")),
                exempt = it.v("exempt") as? Boolean == true,
                retryAt = optLong(it.v("retryAt")),
            )
        },
    )
}

/**
 * A malformed avatarColor or homeRegion becomes null instead of failing the whole profile.
 */
fun parseProfile(value: Any?): Profile {
    val obj = rec(value)
    return Profile(
        id = str(obj.v("id")),
        accountId = str(obj.v("accountId")),
        name = str(obj.v("name")),
        revision = asLong(obj.v("revision")),
        isDefault = bool(obj.v("isDefault")),
        pinEnabled = bool(obj.v("pinEnabled")),
        avatarId = obj.v("avatarId") as? String,
        avatarColor = (obj.v("avatarColor") as? String)?.takeIf(COLOR::matches),
        homeRegion = (obj.v("homeRegion") as? String)?.takeIf(REGION::matches),
        lookUpdatedAt = optLong(obj.v("lookUpdatedAt")) ?: 0L,
        createdAt = asLong(obj.v("createdAt")),
        updatedAt = asLong(obj.v("updatedAt")),
    )
}

fun parseProfiles(value: Any?): Profiles {
    val obj = rec(value)
    val array = obj.v("profiles") as? JSONArray ?: bad()
    val profiles = (0 until array.length()).map { parseProfile(array.opt(it)) }
    // Exactly one profile must be the default.
    if (profiles.count { it.isDefault } != 1) bad()
    // A non-numeric limit becomes null, and a fractional one is truncated.
    return Profiles(profiles, (obj.v("limit") as? Number)?.toInt())
}

fun parseSession(value: Any?): Session {
    val obj = rec(value)
    return when (obj.v("scope")) {
        "verification" -> Session.Verifying(
            parseAccount(obj.v("account")),
            parseVerification(obj.v("verification")),
        )
        "new-device" -> Session.AddingDevice(
            parseAccount(obj.v("account")),
            parseNewDevice(obj.v("newDevice")),
        )
        // With no scope, authenticated must be a JSON boolean. Anything else, including a missing
        // key, throws.
        null -> when (obj.v("authenticated")) {
            // The device object and its string id are required. profileLocked and
            // profilePinEnabled stay null when they are absent or not boolean.
            true -> Session.Admitted(
                account = parseAccount(obj.v("account")),
                deviceId = str(rec(obj.v("device")).v("id")),
                passwordRule = parsePasswordRule(obj.v("passwordRule")),
                profileLocked = obj.v("profileLocked") as? Boolean,
                profilePinEnabled = obj.v("profilePinEnabled") as? Boolean,
            )
            false -> Session.None(
                // Anything other than "open" is taken as invite-only.
                registration = if (obj.v("registration") == "open") "open" else "invite",
                passwordRule = parsePasswordRule(obj.v("passwordRule")),
            )
            else -> bad()
        }
        // An unknown scope is rejected.
        else -> bad()
    }
}

/**
 * Whether an email is well-formed enough to submit.
 *
 * @param email Candidate email address.
 * @return True when the form is acceptable locally.
 */
fun validEmail(email: String): Boolean = email.length <= 254 && EMAIL.matches(email.trim())

/**
 * Whether a PIN is well-formed enough to submit.
 *
 * @param pin Candidate PIN.
 * @return True when the form is acceptable locally.
 */
fun validPin(pin: String): Boolean = PIN.matches(pin)

/**
 * JSONObject.NULL is mapped to null, so every parser here treats an explicit JSON null and a
 * missing key alike.
 */
fun JSONObject.v(name: String): Any? =
    opt(name).takeIf { it != null && it != JSONObject.NULL }

/** [v] under the names the other parsers read fields by. */
fun JSONObject.optField(name: String): Any? = v(name)
@JvmName("optFieldOf") fun optField(obj: JSONObject, name: String): Any? = obj.v(name)
fun JSONObject.field(name: String): Any? = v(name)
fun jsonField(obj: JSONObject, name: String): Any? = obj.v(name)
@JvmName("vOf") fun v(obj: JSONObject, name: String): Any? = obj.v(name)

/** A one-key object that callers may add to. */
fun jsonOf(name: String, value: Any?): JSONObject = JSONObject().put(name, value)

/** The string at [name], or null. */
fun optStringOrNull(obj: JSONObject, name: String): String? = obj.v(name) as? String
