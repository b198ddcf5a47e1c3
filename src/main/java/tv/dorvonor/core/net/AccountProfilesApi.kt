package tv.dorvonor.core.net

import org.json.JSONException
import org.json.JSONObject

/** Register, pairing and the rest of the account API: avatars, profiles, looks, the PIN and the
 *  home region, handles, password reset and email confirmation. HTTP and JSON only. */
@Suppress("TooManyFunctions")
class AccountProfilesApi(private val http: DorvonorHttp, private val deviceLabel: String) {

  /**
   * Email is trimmed and the password never is. The username goes out as typed.
   */
  fun register(email: String, password: String, username: String, inviteCode: String?, marketing: Boolean): Session =
    parseSession(
      http.request(
        "POST",
        "/api/accounts/register",
        JSONObject().apply {
          put("email", email.trim())
          put("password", password)
          put("username", username)
          put("deviceLabel", deviceLabel)
          put("marketing", marketing)
          // A blank invite code is left out of the body, not sent empty.
          if (inviteCode != null && inviteCode.isNotBlank()) put("inviteCode", inviteCode.trim())
        },
      ),
    )

  private fun path(id: String): String {
    // Only letters, digits and hyphens reach the URL path, so an id cannot add segments or a
    // query. The lambda throws ApiError itself, so callers see that instead of
    // IllegalArgumentException.
    require(Regex("^[A-Za-z0-9-]{1,128}$").matches(id)) { throw ApiError(0, "invalid-input") }
    return "/api/accounts/profiles/$id"
  }

  fun pairStart(): PairStart =
    parsePairStart(http.request("POST", "/api/accounts/pair/start", JSONObject().apply { put("deviceLabel", deviceLabel) }))

  fun pairPoll(pairingId: String): PairPoll =
    parsePairPoll(http.request("POST", "/api/accounts/pair/poll", jsonOf("pairingId", pairingId)))

  /** Exchanges the emailed (or resent) code. */
  fun confirmEmail(code: String): Session =
    parseSession(http.request("POST", "/api/accounts/verification/confirm", jsonOf("code", code)))

  fun resendEmailCode(): Verification =
    parseVerificationOf(optField(obj(http.request("POST", "/api/accounts/verification/resend", JSONObject())), "verification"))

  fun requestReset(email: String) {
    http.request("POST", "/api/accounts/password-reset", JSONObject().apply { put("email", email.trim()) })
  }

  fun confirmReset(token: String, password: String) {
    // A token of the wrong shape fails locally with the same error the server path uses, and no
    // request is made.
    if (!RESET_TOKEN.matches(token)) throw ApiError(409, "reset-invalid")
    http.request("POST", "/api/accounts/password-reset/confirm", JSONObject().apply { put("token", token); put("password", password) })
  }

  /** The avatar directory, limited to the ids in [known]. */
  fun avatars(known: Collection<String>): List<Avatar> =
    parseAvatars(http.request("GET", "/api/avatars"), known)

  /** Checks a handle before it is submitted. */
  fun checkHandle(handle: String): HandleCheck =
    parseHandleCheck(http.request("GET", "/api/accounts/handle/check${DorvonorHttp.query(Pair("handle", handle))}"))

  /**
   * A null region is sent as JSON null. The result is null when the reply has no string "region".
   */
  fun setRegion(profileId: String, region: String?): String? =
    (optField(obj(http.request("PUT", "${path(profileId)}/region", JSONObject().apply { put("region", region ?: JSONObject.NULL) })), "region")
      as? String)

  fun setLook(profileId: String, patch: LookPatch): Look {
    val body = JSONObject()
    // Only the fields actually being changed are sent.
    if (patch.setAvatar) body.put("avatarId", patch.avatarId ?: JSONObject.NULL)
    // A set flag with a null value sends JSON null, which is different from leaving the field out.
    // A patch with no flags set sends {}.
    if (patch.setColor) body.put("avatarColor", patch.avatarColor ?: JSONObject.NULL)
    return parseLook(http.request("PUT", "${path(profileId)}/look", body))
  }

  fun setPin(profileId: String, pin: String, currentPin: String?) {
    val body = jsonOf("pin", pin)
    // The current PIN is needed only to change an existing one; leave it out when there is not one.
    if (currentPin != null) body.put("currentPin", currentPin)
    http.request("PUT", "${path(profileId)}/pin", body)
  }

  /** The current PIN is sent along with the removal. */
  fun clearPin(profileId: String, currentPin: String) {
    http.request("DELETE", "${path(profileId)}/pin", jsonOf("currentPin", currentPin))
  }

  fun createProfile(name: String): Profile =
    parseProfile(optField(obj(http.request("POST", "/api/accounts/profiles", JSONObject().apply { put("name", name.trim()) })), "profile"))

  /**
   * The revision sent is the one held in [p], so the request is tied to the profile as last read.
   */
  fun renameProfile(p: Profile, name: String): Profile =
    parseProfile(
      optField(
        obj(
          http.request(
            "PATCH",
            path(p.id),
            JSONObject().apply { put("name", name.trim()); put("expectedRevision", p.revision) },
          ),
        ),
        "profile",
      ),
    )

  @Throws(JSONException::class)
  fun deleteProfile(p: Profile) {
    // The body carries the revision the caller read, as in renameProfile.
    http.request("DELETE", path(p.id), JSONObject().apply { put("expectedRevision", p.revision) })
  }
}
