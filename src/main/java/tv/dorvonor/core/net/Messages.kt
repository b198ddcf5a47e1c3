/*
 * Turns failures from network calls into Msg resources for the user, with one mapper per feature.
 * Each mapper first checks whether the throwable is an ApiError. A non-API throwable gets that
 * feature's generic failure message; otherwise the mapper switches on the error's code string.
 * Rate-limit waits are raised to at least one second before they become the message number.
 * deviceMoved recovers a Session instead of a message, and retriable decides whether a failure may
 * be retried.
 */
package tv.dorvonor.core.net

import tv.dorvonor.core.R

fun catalogueFailure(err: Throwable): Msg {
    if (err !is ApiError) return Msg(R.string.dorvonor_catalogue_failed)
    // Some codes share one message, and a retryAfterSeconds of 0 or less is shown as 1.
    return when (err.code) {
        "catalogue-off", "catalogue-unavailable" -> Msg(R.string.dorvonor_catalogue_off)
        "rate-limited" -> Msg(R.string.dorvonor_catalogue_wait, maxOf(1, err.retryAfterSeconds))
        "not-found" -> Msg(R.string.dorvonor_title_not_found)
        "timeout", "network" -> Msg(R.string.dorvonor_catalogue_offline)
        else -> Msg(R.string.dorvonor_catalogue_failed)
    }
}

fun deviceFailure(err: Throwable): Msg {
    if (err !is ApiError) return Msg(R.string.dorvonor_code_failed)
    // Unlisted codes fall back on the HTTP status: a 503 gives offline-retry, while a 4xx gives
    // the plain failure.
    return when (err.code) {
        "code-invalid" -> {
            // Only a Number counts here; a missing or string field gives null and the plain
            // wrong-code message.
            val left = (err.body?.optField("attemptsLeft") as? Number)?.toInt()
            // The plural flag marks res as a plurals id, with left as its count.
            if (left != null) Msg(R.plurals.dorvonor_code_wrong_left, left, true) else Msg(R.string.dorvonor_code_wrong)
        }
        "code-expired" -> Msg(R.string.dorvonor_code_expired)
        "code-locked" -> Msg(R.string.dorvonor_code_new)
        "removal-limit" -> Msg(R.string.dorvonor_removal_limit)
        "device-name-invalid" -> Msg(R.string.dorvonor_device_name_bad)
        "rate-limited" -> Msg(R.string.dorvonor_wait, maxOf(1, err.retryAfterSeconds))
        "timeout", "network" -> Msg(R.string.dorvonor_offline_retry)
        else -> if (err.status >= 500) Msg(R.string.dorvonor_offline_retry) else Msg(R.string.dorvonor_code_failed)
    }
}

/**
 * The session to continue with after a device step failed: the one in a
 * device-limit body, SIGNED_OUT when an account is required, a re-read for a
 * ceremony the server no longer knows; null otherwise or when that fails.
 */
inline fun deviceMoved(err: Throwable, reread: () -> Session?): Session? {
    if (err !is ApiError) return null
    return when (err.code) {
        "device-limit" -> {
            val body = err.body ?: return null
            // A malformed body gives null instead of throwing, because parseSession runs inside
            // runCatching.
            runCatching { parseSession(body) }.getOrNull()
        }

        "account-required" -> SIGNED_OUT
        "code-required", "already-verified", "device-not-found" -> {
            // An exception thrown by reread is caught too, so a failed re-read gives null.
            val settled = runCatching(reread)
            settled.getOrNull()
        }

        else -> null
    }
}

/**
 * Only two codes get their own message; any other failure gets the generic pin message.
 */
fun pinFailure(err: Throwable): Msg =
    if (err is ApiError && err.code == "rate-limited") Msg(R.string.dorvonor_pin_wait, maxOf(1, err.retryAfterSeconds))
    else if ((err as? ApiError)?.code == "account-required") Msg(R.string.dorvonor_pin_signed_out)
    else Msg(R.string.dorvonor_pin_failed)

fun signInError(err: Throwable): Msg {
    if (err !is ApiError) return Msg(R.string.dorvonor_signin_failed)
    val wait = maxOf(1, err.retryAfterSeconds)
    // Unlisted codes with status 0 or any 5xx, such as 502, are shown as offline.
    return when (err.code) {
        "invalid-credentials" -> Msg(R.string.dorvonor_signin_wrong)
        "password-service-busy", "rate-limited" -> Msg(R.string.dorvonor_signin_wait, wait)
        "device-locked", "device-revoked" -> Msg(R.string.dorvonor_signin_device)
        "device-limit" -> Msg(R.string.dorvonor_signin_limit)
        "invalid-input" -> Msg(R.string.dorvonor_signin_email)
        "timeout", "network" -> Msg(R.string.dorvonor_signin_offline)
        else -> if (err.status == 0 || err.status >= 500) Msg(R.string.dorvonor_signin_offline) else Msg(R.string.dorvonor_signin_failed)
    }
}

/** False only for the not-found and invalid-input codes; every other failure may be retried. */
fun retriable(err: Throwable): Boolean =
    !((err as? ApiError)?.code == "not-found" || (err as? ApiError)?.code == "invalid-input")
