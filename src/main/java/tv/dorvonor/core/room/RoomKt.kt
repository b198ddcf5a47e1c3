/*
 * Lenient JSONObject readers: missing keys, JSONObject.NULL and wrong types all yield null.
 */
@file:JvmName("RoomKt")

package tv.dorvonor.core.room

import org.json.JSONObject

internal val STATES = setOf("idle", "probing", "buffering", "ready", "playing", "stalled", "error")

/** JSONObject.opt(key) with JSONObject.NULL mapped to null. */
fun JSONObject.real(k: String): Any? =
	opt(k)?.takeUnless { it == JSONObject.NULL }

internal fun JSONObject.str(k: String): String? = real(k) as? String

/**
 * Any Number type is accepted; NaN and infinities yield null.
 */
internal fun JSONObject.num(k: String): Double? = (real(k) as? Number)?.toDouble()?.takeIf { it.isFinite() }
