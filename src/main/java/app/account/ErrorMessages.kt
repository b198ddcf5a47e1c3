/*
 * Turns thrown errors and password rules into Msg values for display. An ApiError's code picks a
 * string resource, and some of those carry a wait in seconds. Any other throwable falls back to
 * the generic catalogue-failed message.
 */
package app.account

import tv.dorvonor.core.R
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.PasswordRule

object ErrorMessages {
    @JvmStatic
    fun toErrorMessage(err: Throwable): Msg = if (err is ApiError) {
        // Clamps the wait to at least one second, so a retryAfterSeconds of 0 or -5 is shown as 1.
        val wait = Math.max(1, err.retryAfterSeconds)
        when (err.code) {
            "timeout", "network" -> Msg(R.string.dorvonor_offline_retry)
            "password-service-busy" -> Msg(tv.dorvonor.tv.R.string.pkga_busy_wait, wait)
            "bad-response", "invalid-response" -> Msg(tv.dorvonor.tv.R.string.pkga_bad_answer)
            "account-required" -> Msg(tv.dorvonor.tv.R.string.pkga_signed_out)
            "rate-limited" -> Msg(R.string.dorvonor_wait, wait)
            "origin-not-allowed" -> Msg(tv.dorvonor.tv.R.string.pkga_origin)
            else -> if (err.status >= 500) Msg(tv.dorvonor.tv.R.string.pkga_server) else Msg(R.string.dorvonor_catalogue_failed)
        }
    } else {
        Msg(R.string.dorvonor_catalogue_failed)
    }

    /**
     * For a = "abc": b = "ab" is unchanged, b = "ax" is changed, b = "abc" is unchanged, and b =
     * "abcd" is changed.
     */
    @JvmStatic
    fun hasInputChanged(a: String, b: String): Boolean {
        // An empty b never counts as changed. A b at least as long as a is compared directly, and
        // a shorter one counts as changed unless a starts with it.
        return b.isNotEmpty() && if (b.length >= a.length) a != b else !a.startsWith(b)
    }

    /**
     * Only the exact value "password-too-long" shows the long message with rule.maxBytes. Any
     * other value, null included, shows the short message with rule.minLength.
     */
    @JvmStatic
    fun passwordRuleMessage(o: Any?, rule: PasswordRule): Msg = if ((o) == "password-too-long") {
        Msg(tv.dorvonor.tv.R.string.pkga_password_long, rule.maxBytes)
    } else {
        Msg(tv.dorvonor.tv.R.string.pkga_password_short, rule.minLength)
    }

    @JvmStatic
    fun isAccountRequired(err: Throwable): Boolean = err is ApiError && err.code == "account-required"
}
