/*
 * Turns decoded JSON values from account-settings responses into DeviceList, Allowance,
 * HandleStatus and Notifications. Required fields that are absent or of the wrong type end in
 * throw fail(), while optional ones become null or a default.
 */
package tv.dorvonor.core.net

import org.json.JSONArray
import org.json.JSONObject

internal const val DELETE_WORD = "DELETE"

// Accepted shape of a device id.
internal val DEVICE_ID = Regex("^[a-zA-Z0-9-]{1,128}$")

internal fun parseDeviceList(o: Any?): DeviceList {
    val obj = o as? JSONObject ?: throw fail()
    val arr = optField(obj, "devices") as? JSONArray ?: throw fail()
    return DeviceList(
        devices = (0 until arr.length()).map { parseDevice(arr.opt(it)) },
        limit = (optField(obj, "limit") as? Number)?.toInt(),
        allowance = parseAllowance(optField(obj, "allowance")),
    )
}

/**
 * A non-object gives null instead of throwing. Only remaining is required: used defaults to 0,
 * exempt is set only for a literal true, and a retryAt of 0 or below becomes null.
 */
internal fun parseAllowance(o: Any?): Allowance? {
    val obj = o as? JSONObject ?: return null
    return Allowance(
        remaining = (optField(obj, "remaining") as? Number ?: throw fail()).toInt(),
        used = (optField(obj, "used") as? Number)?.toInt() ?: 0,
        exempt = optField(obj, "exempt") == true,
        retryAt = (optField(obj, "retryAt") as? Number)?.toLong()?.takeIf { it > 0 },
    )
}

/**
 * A missing or negative handleChangeInMs becomes 0, so -500 gives 0.
 */
internal fun parseHandle(o: Any?): HandleStatus {
    val obj = o as? JSONObject ?: throw fail()
    return HandleStatus(
        handle = optField(obj, "handle") as? String ?: throw fail(),
        changeInMs = ((optField(obj, "handleChangeInMs") as? Number)?.toLong() ?: 0L).coerceAtLeast(0L),
    )
}

internal fun parseNotifications(o: Any?): Notifications {
    val obj = o as? JSONObject ?: throw fail()
    return Notifications(
        marketing = optField(obj, "marketing") as? Boolean ?: throw fail(),
        changedAt = (optField(obj, "changedAt") as? Number)?.toLong(),
    )
}
