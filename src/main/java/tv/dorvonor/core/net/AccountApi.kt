package tv.dorvonor.core.net

import org.json.JSONObject
import kotlin.math.max

/**
 * Every call goes through the parse functions, so a response of the wrong shape surfaces as
 * ApiError "invalid-response". deviceLabel is sent only with sign-in.
 */
class AccountApi(private val http: DorvonorHttp, val deviceLabel: String) {

    /** The current session, optionally for one profile. */
    fun session(profileId: String? = null): Session =
        parseSession(http.request("GET", "/api/session" + DorvonorHttp.query("profile" to profileId)))

    /**
     * Exchange an email and password for a session.
     *
     * @param email Account email address.
     * @param password The user's password.
     * @return The resulting session.
     */
    fun signIn(email: String, password: String): Session =
        parseSession(
            http.request(
                "POST",
                "/api/accounts/login",
                JSONObject()
                    .put("email", email.trim())
                    .put("password", password)
                    .put("deviceLabel", deviceLabel),
            ),
        )

    /** End the session. */
    fun signOut(): Session = parseSession(http.request("DELETE", "/api/session"))

    /** List the account profiles. */
    fun profiles(): Profiles = parseProfiles(http.request("GET", "/api/accounts/profiles"))

    /**
     * Verify a profile PIN.
     *
     * @param profileId Target profile.
     * @param pin PIN to check.
     * @return Whether the profile unlocked, or the wait when the PIN is locked.
     */
    fun verifyPin(profileId: String, pin: String): PinResult = try {
        // The profile id is checked before the request, so an invalid id throws "invalid-input"
        // without contacting the server. A pin-locked error always reports a wait of at least one
        // second, even when the error carries zero.
        val response = obj(http.request("POST", "${profilePath(profileId)}/pin/verify", JSONObject().put("pin", pin)))
        // unlocked is true only for a JSON boolean true. A missing or non-numeric
        // retryAfterSeconds becomes 0.
        PinResult(response.v("unlocked") as? Boolean == true, ((response.v("retryAfterSeconds") as? Number)?.toInt() ?: 0))
    } catch (error: ApiError) {
        // A locked PIN is reported as a result rather than an error.
        if (error.code == "pin-locked") PinResult(false, max(1, error.retryAfterSeconds)) else throw error
    }

    /**
     * The response body is discarded, so only a thrown error signals failure.
     */
    fun endUnlocks() {
        http.request("DELETE", "/api/accounts/profile-unlocks")
    }

    /** Cancel adding this device. */
    fun cancelDevice(): Session =
        parseSession(http.request("DELETE", "/api/accounts/new-device"))

    /** Confirm the code for adding a device. */
    fun confirmDevice(code: String): Session =
        parseSession(http.request("POST", "/api/accounts/new-device/confirm", JSONObject().put("code", code)))

    fun resendDeviceCode(): Session =
        parseSession(http.request("POST", "/api/accounts/new-device/resend", JSONObject()))

    /** Remove one device from the account while adding this one. */
    fun removeDevice(deviceId: String): Session =
        parseSession(http.request("POST", "/api/accounts/new-device/remove", JSONObject().put("deviceId", deviceId)))

    /** Name and finish registering an additional device. */
    fun finishDevice(name: String): Session =
        parseSession(http.request("POST", "/api/accounts/new-device/finish", JSONObject().put("name", name.trim())))

    /**
     * Throws ApiError(0, "invalid-input") for ids outside PROFILE_ID. For example, an id
     * containing "/" or "?", or one longer than 128 characters, is refused.
     */
    private fun profilePath(profileId: String): String {
        // Restricts the id to one path segment.
        if (!PROFILE_ID.matches(profileId)) throw ApiError(0, "invalid-input")
        return "/api/accounts/profiles/$profileId"
    }
}
