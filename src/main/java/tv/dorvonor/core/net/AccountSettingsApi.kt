/*
 * Wraps the account-settings endpoints, and each method sends one request through http.request and
 * passes the reply, or a field of it, to a parser. Most methods require an object reply and throw
 * invalidResponse() otherwise. Device ids are checked by devicePath before any request is made.
 * The methods share no state and can be called in any order.
 */
package tv.dorvonor.core.net

import org.json.JSONObject

/** The account-settings endpoints: notification preferences, the device list, the handle, and the
 *  deletion request. Each decodes its own values and leaves the rest to [DorvonorHttp]. */
@Suppress("TooManyFunctions")
class AccountSettingsApi(private val http: DorvonorHttp) {

  fun devices(): DeviceList =
    parseDeviceList(http.request("GET", "/api/accounts/devices"))

  /**
   * The status is read from the "me" wrapper of the profile reply.
   */
  fun handle(): HandleStatus =
    parseHandle(optField(http.request("GET", "/api/me") as? JSONObject ?: throw invalidResponse(), "me"))

  fun changeHandle(handle: String): HandleStatus =
    parseHandle(optField(http.request("POST", "/api/accounts/handle", jsonOf("handle", handle)) as? JSONObject ?: throw invalidResponse(), "handle"))

  fun notifications(): Notifications =
    parseNotifications(http.request("GET", "/api/accounts/notifications"))

  fun setNotifications(marketing: Boolean): Notifications =
    parseNotifications(http.request("POST", "/api/accounts/notifications", JSONObject().apply { put("marketing", marketing) }))

  fun renameDevice(id: String, name: String): Device {
    val r = http.request("PATCH", devicePath(id), JSONObject().apply { put("name", name.trim()) }) as? JSONObject ?: throw invalidResponse()
    return parseDevice(optField(r, "device"))
  }

  fun removeDevice(id: String): Allowance? {
    // A non-object reply passes null to parseAllowance instead of throwing.
    return parseAllowance((http.request("POST", "${devicePath(id)}/remove", JSONObject()) as? JSONObject)?.let { optField(it, "allowance") })
  }

  fun deleteAccount(password: String, confirm: String, understood: Boolean) {
    val r = http.request("POST", "/api/accounts/delete", JSONObject().apply { put("password", password); put("confirm", confirm); put("understood", understood) }) as? JSONObject
      ?: throw invalidResponse()
    // Even a completed request throws unless "deleted" is exactly true.
    if (optField(r, "deleted") != true) throw invalidResponse()
  }

  private fun devicePath(id: String): String {
    // The lambda throws ApiError itself, so callers get ApiError(0, "invalid-input") instead of
    // IllegalArgumentException.
    require(DEVICE_ID.matches(id)) { throw ApiError(0, "invalid-input") }
    return "/api/accounts/devices/$id"
  }
}
